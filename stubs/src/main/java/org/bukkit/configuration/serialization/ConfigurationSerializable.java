// A stand-in for the Bukkit API, not the real thing: an object saved to a configuration as a map.
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
	Map<String, Object> serialize();
}
