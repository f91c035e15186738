// A stand-in for the Bukkit API, not the real thing: a configuration read from a YAML file.
package org.bukkit.configuration.file;

public class YamlConfiguration extends FileConfiguration {
}
