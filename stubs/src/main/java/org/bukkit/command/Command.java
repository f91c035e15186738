// A stand-in for the Bukkit API, not the real thing: a command of plugin.yml, run through its executor.
package org.bukkit.command;

import java.util.List;

public class Command {

	private final String name;
	private final List<String> aliases;
	private CommandExecutor executor;

	public Command(String name, List<String> aliases) {
		this.name = name;
		this.aliases = aliases;
	}

	public String getName() {
		return name;
	}

	public List<String> getAliases() {
		return aliases;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/**
	 * With no executor set this throws, while Bukkit falls back to the plug-in.
	 */
	public boolean execute(CommandSender sender, String label, String[] args) {
		return executor.onCommand(sender, this, label, args);
	}
}
