// A stand-in for the Bukkit API, not the real thing.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {

	private final FileConfiguration configuration;

	FileConfigurationOptions(FileConfiguration configuration) {
		this.configuration = configuration;
	}

	public FileConfigurationOptions copyDefaults(boolean value) {
		if (value) {
			configuration.copyDefaults();
		}
		return this;
	}
}
