// A stand-in for the Bukkit API, not the real thing: values by dotted path, each part of the path a nested section, saved as YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class FileConfiguration {

	private final Map<String, Object> root = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public FileConfigurationOptions options() {
		return new FileConfigurationOptions(this);
	}

	// sets each default whose path holds nothing
	void copyDefaults() {
		for (Map.Entry<String, Object> entry : defaults.entrySet()) {
			if (get(entry.getKey()) == null) {
				set(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Ignores defaults, unlike Bukkit, where an unset path gives its default; here defaults count
	 * only once copyDefaults has set them.
	 */
	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public List<?> getList(String path) {
		Object value = get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			Object child = section.get(keys[i]);
			if (!(child instanceof Map)) {
				child = new LinkedHashMap<String, Object>();
				section.put(keys[i], child);
			}
			section = (Map<String, Object>) child;
		}
		// A null value is stored under the key here, where Bukkit removes the key.
		section.put(keys[keys.length - 1], value);
	}

	// reads the file's values; text that is not YAML changes nothing
	@SuppressWarnings("unchecked")
	public void load(File file) throws IOException, InvalidConfigurationException {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Object data = ConfigurationSerialization.fromPlain(new Yaml().load(reader));
			// A top level that is a scalar or list is skipped here, where Bukkit's
			// YamlConfiguration throws InvalidConfigurationException.
			if (data instanceof Map) {
				root.putAll((Map<String, Object>) data);
			}
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		}
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String text = new Yaml(options).dump(ConfigurationSerialization.toPlain(root));
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
