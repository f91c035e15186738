// A stand-in for the Bukkit API, not the real thing: a configuration read from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	// text that is not YAML raises SnakeYAML's YAMLException
	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Object data = ConfigurationSerialization.fromPlain(new Yaml().load(reader));
			if (data instanceof Map) {
				config.root.putAll((Map<String, Object>) data);
			}
		} catch (IOException e) {
			System.out.println("Cannot read " + file + ": " + e);
		}
		return config;
	}
}
