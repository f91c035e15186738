/*
 * Pins a Location to whole block coordinates and converts it to and from a map of world name and
 * x, y, z for the config. hashCode and equals both use only the world and the three block
 * coordinates. Because of that, a set of these finds an entry from any Location in the same block,
 * which is what setContains relies on.
 */
package me.Jalritix.Streetlights.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

// a block location that can be saved to the config, equal to any location of the same world and block
public class SerializableLocation extends Location implements ConfigurationSerializable {

	public static final String WORLD_KEY = "world";
	public static final String X_KEY = "x";
	public static final String Y_KEY = "y";
	public static final String Z_KEY = "z";

	public SerializableLocation(Location location) {
		// Keeping only block coordinates stores 2.7, 64.0, -0.3 as 2, 64, -1, since getBlockX and
		// the others floor.
		super(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> map = new HashMap<>();

		map.put(WORLD_KEY, getWorld().getName());
		map.put(X_KEY, getBlockX());
		map.put(Y_KEY, getBlockY());
		map.put(Z_KEY, getBlockZ());

		return map;
	}

	public static SerializableLocation deserialize(Map<String, Object> map) {
		// The casts expect the Integer values that serialize wrote, and the world is looked up
		// again by its saved name.
		Location location = new Location(Bukkit.getWorld((String) map.get(WORLD_KEY)), (Integer) map.get(X_KEY), (Integer) map.get(Y_KEY), (Integer) map.get(Z_KEY));
		return new SerializableLocation(location);
	}

	public static boolean setContains(Set<SerializableLocation> locations, Location location) {
		return locations.contains(new SerializableLocation(location));
	}

	@Override
	public int hashCode() {
		int prime = 37;
		// Uses the same fields as equals, so equal locations share a hash.
		int result = getWorld().hashCode();
		result = prime * result + getBlockX();
		result = prime * result + getBlockY();
		result = prime * result + getBlockZ();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Location)) {
			return false;
		}
		Location loc = (Location) obj;
		return getWorld().equals(loc.getWorld()) && getBlockX() == loc.getBlockX() && getBlockY() == loc.getBlockY() && getBlockZ() == loc.getBlockZ();
	}

}
