// A stand-in for the Bukkit API, not the real thing: an online player with an op flag, permissions and a place in a world.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

	private final Location location;
	private final Set<String> permissions = new HashSet<>();
	private boolean op;

	public Player(String name, Location location) {
		super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	@Override
	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + getName() + "] " + ChatColor.stripColor(message));
	}
}
