// A stand-in for the Bukkit API, not the real thing: a plug-in's main class, handed its server, data folder and commands by the server.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;

public abstract class JavaPlugin {

	private Server server;
	private File dataFolder;
	private Map<String, Command> commands;

	public final void init(Server server, File dataFolder, Map<String, Command> commands) {
		this.server = server;
		this.dataFolder = dataFolder;
		this.commands = commands;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
