// A stand-in for the Bukkit API, not the real thing: a player known by UUID and name, online or not.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

/**
 * A class here, though Bukkit's OfflinePlayer is an interface.
 */
public class OfflinePlayer implements ConfigurationSerializable {

	private final String name;
	private final UUID uuid;

	public OfflinePlayer(String name, UUID uuid) {
		this.name = name;
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> map = new HashMap<>();
		map.put("uuid", uuid.toString());
		map.put("name", name);
		return map;
	}

	// read back as the server's player with that UUID
	public static OfflinePlayer deserialize(Map<String, Object> map) {
		return Bukkit.getServer().getOfflinePlayer(UUID.fromString((String) map.get("uuid")), (String) map.get("name"));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) obj).uuid);
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}
}
