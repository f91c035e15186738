package me.Jalritix.Streetlights;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.Jalritix.Streetlights.objects.AbstractLamp;
import me.Jalritix.Streetlights.objects.SimpleLamp;
import me.Jalritix.Streetlights.util.SerializableLocation;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/*
 * This class is responsible for getting, storing, handling and saving data to the streetlights-configuration file.
 * For detailed description of this class, see the method comments.
 * ---
 * On creation, this sets itself as the static manager instance, so static access can be used to this manager.
 */
public class StreetlightsConfigurationManager {
	/**
	 * Resolved inside the plug-in's data folder, e.g. plugins/Streetlights/streetlights.yml.
	 */
	public static final String CONFIG_NAME = "streetlights.yml";
	/**
	 * Every constructor call sets this, so static callers get the most recently constructed
	 * manager. It is null before the first one.
	 */
	private static StreetlightsConfigurationManager manager;
	//Config file
	private File configFile;
	private FileConfiguration config;
	//What is in this config file
	private Set<SerializableLocation> sensors; //at most 1 sensor per world
	/**
	 * Insertion-ordered, so iteration and the saved list follow registration order. Lamps are
	 * equal by location alone, so a second lamp on an occupied block is not added.
	 */
	private Set<AbstractLamp> lamps; //all lamps of this config file
		//Data from the config file
		private int activationLevel;
		private int delay;
		private boolean playOnEffect;
		private boolean playOffEffect;
		private boolean useOwnerPermission;
		private boolean cleanOnStartUp;
		private boolean autoSave;
	
		/*
		 * Registers this instance as the static manager. Call updateDatabase() to load the config file.
		 */
	public StreetlightsConfigurationManager() {
		// Reads no file. Sensors and lamps stay null until updateDatabase loads them, so it must
		// run before any add, remove or save.
		manager = this;
	}
	
	//Adds missing default values to the config and saves them to the file
	private void handleDefaultValues(File file)
	{
		// These keys must match the ones read in updateDatabase exactly, spaces included.
		// copyDefaults only fills absent keys, so values already in the file survive the save
		// below.
		config.addDefault("Streetlights.General.Activate at level", 7);
		config.addDefault("Streetlights.General.Delay", 3);
		config.addDefault("Streetlights.General.Play OFF Effect", true);
		config.addDefault("Streetlights.General.Play ON Effect", true);
		config.addDefault("Streetlights.General.Protect block break", true);
		config.addDefault("Streetlights.General.Clean on start up", false);
		config.addDefault("Streetlights.General.Auto save", false);
		config.options().copyDefaults(true);
		try {
			config.save(file);
		}
		catch (IOException e) {
			System.out.println("[StreetlightsAdvanced] ERR - Could not save defaults of file " + file.getName());
			e.printStackTrace();
		}
	}
	
	/*
	 * This method is responsible to update the database - It creates the config file if missing, loads
	 * the saved values, sensors and lamps from it and falls back to defaults for invalid values.
	 */
	public void updateDatabase()
	{
		Streetlights.getPlugin().getDataFolder().mkdirs();
		configFile = new File(Streetlights.getPlugin().getDataFolder(), CONFIG_NAME);
		forceCreate(configFile);
		try
		{
			config = new YamlConfiguration();
			// Invalid YAML jumps to the outer catch before the save in handleDefaultValues. A
			// broken file is therefore left unchanged, and every field keeps its earlier value (0,
			// false or null on the first load).
			config.load(configFile);
			//Check for null values and set new default if neccessary
			handleDefaultValues(configFile);
			// The valid range is 0 to 15 inclusive. Anything outside is reset to 7 rather than
			// clamped, e.g. 20 becomes 7.
			activationLevel = config.getInt("Streetlights.General.Activate at level", 7);
			if (activationLevel < 0 || activationLevel > 15)
			{
				System.out.println("[StreetlightsAdvanced] ERR - CONFIG - Your activation level (" + activationLevel + ") is too low / high! It must be between 0 - 15");
				activationLevel = 7;
			}
			// In ticks, 0 to 60. Values outside fall back to 3, e.g. 99 becomes 3.
			delay = config.getInt("Streetlights.General.Delay", 3);
			if (delay < 0 || delay > 60)
			{
				System.out.println("[StreetlightsAdvanced] ERR - CONFIG - Your delay (" + delay + ") is too short / long! It must be between 0 - 60 ticks (1 second = 20 ticks)");
				delay = 3;
			}
			playOffEffect = config.getBoolean("Streetlights.General.Play OFF Effect", true);
			playOnEffect = config.getBoolean("Streetlights.General.Play ON Effect", true);
			useOwnerPermission = config.getBoolean("Streetlights.General.Protect block break", true);
			cleanOnStartUp = config.getBoolean("Streetlights.General.Clean on start up", false);
			autoSave = config.getBoolean("Streetlights.General.Auto save", false);
			try {
				@SuppressWarnings("unchecked")
				List<SerializableLocation> rawSensors = (List<SerializableLocation>) config.getList("Streetlights.Daylight Sensor");
				// A missing path yields null and is treated as an empty list. Equal locations
				// collapse into one entry.
				if (rawSensors != null)
					sensors = new HashSet<SerializableLocation>(rawSensors);
				else
					sensors = new HashSet<SerializableLocation>();
				System.out.println("[StreetlightsAdvanced] CONFIG - Loaded " + sensors.size() + " sensors");
			}
			catch (Exception e)
			{
				// If reading fails, sensors keeps its previous contents.
				System.out.println("[StreetlightsAdvanced] ERR - CONFIG - Could not retrieve sensors");
				System.out.println("[StreetlightsAdvanced] ERR - CONFIG - The list in the path Streetlights.Daylight Sensor is corrupt!");
				e.printStackTrace();
			}
			try {
				@SuppressWarnings("unchecked")
				List<AbstractLamp> rawLamps = (List<AbstractLamp>) config.getList("Streetlights.Locations");
				// A missing path means no lamps. Otherwise the file order is kept.
				if (rawLamps != null)
					lamps = new LinkedHashSet<AbstractLamp>(rawLamps);
				else
					lamps = new LinkedHashSet<AbstractLamp>();
				System.out.println("[StreetlightsAdvanced] CONFIG - Loaded " + lamps.size() + " lights");
			}
			catch (Exception e)
			{
				System.out.println("[StreetlightsAdvanced] ERR - CONFIG - Could not retrieve lamps");
				System.out.println("[StreetlightsAdvanced] ERR - CONFIG - The list in the path Streetlights.Locations is corrupt!");
				e.printStackTrace();
			}
		}
		catch (IOException | InvalidConfigurationException e) //bad config file format or unreadable file
		{
			System.out.println("[StreetlightsAdvanced] ERR - CONFIG - Config file is corrupt! Please find the issue or delete it to create a new default file!");
			e.printStackTrace();
		}
	}
	
	//Adds a provided lamp to the lights set
	public void addLamp(AbstractLamp lamp)
	{
		// A lamp whose location is already registered leaves the stored one in place.
		lamps.add(lamp);
		// Without auto save, the change lives only in memory until saveAll runs.
		if (isAutoSave())
			saveAll();
	}
	
	//Removes a provided lamp from the lights set
	public void removeLamp(AbstractLamp lamp)
	{
		lamps.remove(lamp);
		if (isAutoSave())
			saveAll();
	}
	
	/*
	 * Keeps one sensor per world max - this will remove a sensor from the world of the
	 * provided one, if there was already one, before adding the provided one
	 */
	public void setSensor(SerializableLocation loc)
	{
		UUID world = loc.getWorld().getUID();
		// Iterator.remove allows deleting during the loop without a
		// ConcurrentModificationException. Worlds are compared by UID, so any sensor of the same
		// world is dropped, including one on the same block.
		Iterator<SerializableLocation> it = sensors.iterator();
		while (it.hasNext())
		{
			SerializableLocation currentLoc = it.next();
			if (currentLoc.getWorld().getUID().equals(world))
				it.remove();
		}
		sensors.add(loc);
		if (isAutoSave())
			saveAll();
	}
	
	/*
	 * Turns off all simple lamps and removes those whose block no longer matches the lamp's off material,
	 * then saves the config. Removed entries cannot be restored.
	 * 
	 * @return The amount of invalid lamps that were removed
	 */
	public int cleanDatabase()
	{
		// Works on the static manager's live set, so iterator removal deletes from the database
		// directly. The local name hides the field.
		Iterator<AbstractLamp> lamps = manager.getLamps().iterator();
		int counter = 0;
		while (lamps.hasNext())
		{
			AbstractLamp l = lamps.next();
			if (l instanceof SimpleLamp)
			{
				SimpleLamp lamp = (SimpleLamp) l;
				// Switching off first makes a lit lamp count as valid, since its block now holds
				// the off material. A block of any other type, e.g. AIR after the lamp was broken,
				// drops the entry. Lamps that are not SimpleLamp are kept untouched.
				lamp.turnOff();
				Block lampBlock = lamp.getLocation().getBlock();
				if (lamp.getLampMaterial().getOffBlockMaterial() != lampBlock.getType())
				{
					lamps.remove();
					++counter;
				}
			}
		}
		// Saves even with auto save off and even when nothing was removed.
		manager.saveAll();
		System.out.println("[StreetlightsAdvanced] CONFIG - Cleaned " + counter + " bad lamp entries");
		return counter;
	}
	
	//Checks if the file already exists, if not, forces a creation
	private void forceCreate(File file)
	{
		// A failed creation is only logged. The following load then fails and is reported by
		// updateDatabase.
		if (!file.exists())
		{
			try
			{
				file.createNewFile();
				System.out.println("[StreetlightsAdvanced] CONFIG - Created new config file: " + CONFIG_NAME);
			}
			catch (IOException e)
			{
				System.out.println("[StreetlightsAdvanced] ERR - CONFIG - Could not create config file: " + CONFIG_NAME);
				e.printStackTrace();
			}
						
		}
	}
	
	//Saves the database to the config
	public void saveAll()
	{
		// The sets must be copied into the config first, otherwise the old lists would be written.
		writeConfig();
		saveConfig();
	}
	
	//prepares database
	private void writeConfig()
	{
		// Stored as lists because getList reads them back on load. The config holds this snapshot
		// until the next saveAll.
		config.set("Streetlights.Daylight Sensor", new ArrayList<SerializableLocation>(sensors));
		config.set("Streetlights.Locations", new ArrayList<AbstractLamp>(lamps));
	}
	
	//Saves database to file
	private void saveConfig()
	{
		try
		{
			config.save(configFile);
		}
		catch (IOException e)
		{
			System.out.println("[StreetlightsAdvanced] ERR - Could not save config file: " + CONFIG_NAME);
			e.printStackTrace();
		}
	}
	
	//returns all lamps of this config file
	public Set<AbstractLamp> getLamps()
	{
		// The live set, not a copy: changes made through it alter the database and are saved by
		// the next saveAll.
		return lamps;
	}
	
	/*
	 * @returns all lamps from the filterWorld of this config
	 */
	public Set<AbstractLamp> getLamps(World filterWorld)
	{
		// A fresh set per call, so changing it does not touch the database.
		Set<AbstractLamp> lampsOnThisWorld = new LinkedHashSet<AbstractLamp>();
		for (AbstractLamp lamp : lamps)
			if (lamp.getLocation().getWorld().equals(filterWorld))
				lampsOnThisWorld.add(lamp);
		return lampsOnThisWorld;
	}
	
	//@return a set of all sensors registered by this config file
	public Set<SerializableLocation> getSensors()
	{
		return sensors;
	}
	
	/*
	 * @return the sensor, located in the filterWorld of this config, null if not found
	 */
	public SerializableLocation getSensor(World filterWorld)
	{
		// setSensor keeps at most one sensor per world, so the first match is the only one.
		for (SerializableLocation loc : sensors)
			if (loc.getWorld().equals(filterWorld))
				return loc;
		return null;
	}
	
	//level which depends if lights are on or off
	public int getActivationLevel()
	{
		return activationLevel;
	}
	
	//Delay of the activation of streetlights
	public int getDelay()
	{
		return delay;
	}
	
	//if a sound / effect should be played if lights switch on
	public boolean isPlayOnEffect()
	{
		return playOnEffect;
	}
	
	//if a sound / effect should be played if lights switch off
	public boolean isPlayOffEffect()
	{
		return playOffEffect;
	}

	//if only owners of broken streetlight blocks should be allowed to break them
	public boolean isUseOwnerPermission()
	{
		return useOwnerPermission;
	}
	
	//if data should be tested and initially cleaned of this database on start up
	public boolean isCleanOnStartUp()
	{
		return cleanOnStartUp;
	}
	
	//if streetlights should automatically be saved on any update
	public boolean isAutoSave() {
		return autoSave;
	}

	public static StreetlightsConfigurationManager getManager()
	{
		return manager;
	}
}
