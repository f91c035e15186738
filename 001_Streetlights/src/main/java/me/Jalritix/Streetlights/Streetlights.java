/*
 * Runs the plugin's startup, shutdown and chat command for streetlights. On enable it registers
 * the stored object types, loads the lamp database through the configuration manager and
 * optionally cleans it. It then builds the action listener from the loaded lamps, sensors,
 * activation level and delay, and copies the effect and owner-permission settings into static
 * fields on AbstractLamp. Next it registers both listeners and the command executor, and forces a
 * refresh on every world. The inner executor reuses the same manager and listener, and its reload
 * subcommand pushes every setting again in the same order as startup. On disable it saves
 * everything and cancels all scheduled tasks, including lamp-switching timers still in progress.
 */
package me.Jalritix.Streetlights;

import me.Jalritix.Streetlights.objects.AbstractLamp;
import me.Jalritix.Streetlights.objects.FireLamp;
import me.Jalritix.Streetlights.objects.LampMaterial;
import me.Jalritix.Streetlights.objects.PhysicsLamp;
import me.Jalritix.Streetlights.objects.SimpleLamp;
import me.Jalritix.Streetlights.util.SerializableLocation;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Streetlights extends JavaPlugin {

	/**
	 * Set in onEnable, so getPlugin returns null until the plugin has been enabled.
	 */
	private static Streetlights plugin;
	
	private StreetlightsConfigurationManager manager;
	private StreetlightsActionListener action;
	
	public static final String CONSOLE_PREFIX = "[StreetlightsAdvanced] ";
	/**
	 * Ends in yellow, so any text appended after the prefix shows yellow unless it sets its own
	 * color.
	 */
	public static final String CHAT_PREFIX = ChatColor.GOLD + "[Streetlights] " + ChatColor.YELLOW;
	
	@Override
	public void onEnable() {
		//Initialize Plugin Globals
		plugin = this;
		
		//Register Custom Bukkit Object Serialization
		ConfigurationSerialization.registerClass(SerializableLocation.class, "SerializableLocation");
		// These registrations come before the manager is created, so stored objects with these
		// aliases can be rebuilt when the database is read.
		ConfigurationSerialization.registerClass(LampMaterial.class, "LampMaterial");
		ConfigurationSerialization.registerClass(AbstractLamp.class, "AbstractLamp");
		ConfigurationSerialization.registerClass(SimpleLamp.class, "SimpleLamp");
		ConfigurationSerialization.registerClass(PhysicsLamp.class, "PhysicsLamp");
		ConfigurationSerialization.registerClass(FireLamp.class, "FireLamp");

		//Load the lamp database
		this.manager = new StreetlightsConfigurationManager();
		// The database must be loaded before cleaning and before the listener is built, because
		// the listener is handed the manager's sets and values.
		this.manager.updateDatabase();
		
		if (manager.isCleanOnStartUp()) {
			this.manager.cleanDatabase();
		}
		
		// The listener keeps the set objects it is given, not copies, so reload and clean must
		// hand it the manager's sets again through its setters.
		this.action = new StreetlightsActionListener(
				manager.getLamps(), 
				manager.getSensors(), 
				manager.getActivationLevel(), 
				manager.getDelay());
		
		//Set AbstractLamp Settings
		AbstractLamp.setPlayOffEffect(manager.isPlayOffEffect());
		// These are static, so one setting applies to every lamp of every type.
		AbstractLamp.setPlayOnEffect(manager.isPlayOnEffect());
		AbstractLamp.setUseOwnerPermission(manager.isUseOwnerPermission());
		
		//Register Listeners
		StreetlightsSetupListener listener = new StreetlightsSetupListener();
		getServer().getPluginManager().registerEvents(action, this);
		getServer().getPluginManager().registerEvents(listener, this);
		
		//Register Executor
		getCommand("streetlights").setExecutor(new StreetlightsExecutor());
		
		// A forced refresh clears each world's manual mode and activation record, so every world
		// with a sensor gets its lamps set from the current light level.
		this.action.refreshStreetlights(true);
	}

	@Override
	public void onDisable() {
		// Saving runs before the tasks are cancelled.
		this.manager.saveAll();
		
		// This also stops LightActivator timers partway, so lamps not yet reached keep whatever
		// state they had.
		getServer().getScheduler().cancelAllTasks();
	}
	
	public StreetlightsConfigurationManager getManager() {
		return this.manager;
	}
	
	public StreetlightsActionListener getAction() {
		return this.action;
	}
	
	public static Streetlights getPlugin() {
		return plugin;
	}
	
	/**
	 * Declared as a non-static inner class so it can use the outer plugin's manager and action
	 * fields directly.
	 */
	public class StreetlightsExecutor implements CommandExecutor {
		@Override
		public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
			// Only players can run commands; any other sender gets a message printed to standard
			// output and the command still counts as handled.
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (cmd.getName().equalsIgnoreCase("streetlights")) {
					// Dispatch depends on the argument count: none shows info, one selects
					// commands, how, reload or clean, and two select turn.
					if (args.length == 0) {
						p.sendMessage(CHAT_PREFIX + "StreetlightsAdvanced Plugin Info:");
						p.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "Plugin created by " + ChatColor.YELLOW + "LampSmith42");
						p.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "Use " + ChatColor.YELLOW + 
								"/lights how" + ChatColor.GRAY + " for further information");
						p.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "Use " + ChatColor.YELLOW + 
								"/lights commands" + ChatColor.GRAY + " for all commands");
						p.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "Contact me on bukkit for help!");

						return true;
					}
					if (args.length == 1) {
						if (args[0].equalsIgnoreCase("commands")) {
							p.sendMessage(CHAT_PREFIX + "/lights how" + ChatColor.GRAY + " General help command");
							p.sendMessage(CHAT_PREFIX + "/lights turn <on/off/auto>" + ChatColor.GRAY + " Manual control");
							p.sendMessage(CHAT_PREFIX + "/lights reload" + ChatColor.GRAY + " Reload database");
							p.sendMessage(CHAT_PREFIX + "/lights clean" + ChatColor.GRAY + " Clean old lamp entries");

							return true;
						}
						if (args[0].equalsIgnoreCase("how")) {
							p.sendMessage(CHAT_PREFIX + "StreetlightsAdvanced allows you to set up lamps");
							p.sendMessage(CHAT_PREFIX + "that (de-)activate at sunrise/sunset");
							//Set up sensor
							if (p.isOp() || p.hasPermission("streetlights.sensor")) {
								p.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "Right-click a daylight sensor with an empty bowl");
								p.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "to register it as the world's sensor");
							} else {
								p.sendMessage(CHAT_PREFIX + ChatColor.RED + "You are not permitted to set up sensors");
							}
							//Set up lamp
							if (p.isOp() || p.hasPermission("streetlights.register.all") ||
									p.hasPermission("streetlights.register.own")) {
								p.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "Right-click any lamp type with an empty bowl");
								p.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "to (un-)register it as an auto-lamp");
								p.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "The lamp will turn on/off at sunset/sunrise");
							} else {
								p.sendMessage(CHAT_PREFIX + ChatColor.RED + "You are not permitted to set up own lamps");
							}
							return true;
						}
						if (args[0].equalsIgnoreCase("reload")) {
							if (p.isOp() || p.hasPermission("streetlights.reload")) {
								p.sendMessage(CHAT_PREFIX + "Starting database reload...");
								// Saves first, then reloads, then gives the listener the new sets
								// and values, since the listener otherwise keeps working on the
								// old ones.
								manager.saveAll();
								manager.updateDatabase();
								action.setLamps(manager.getLamps());
								action.setSensors(manager.getSensors());
								action.setActivateLevel(manager.getActivationLevel());
								action.setDelay(manager.getDelay());
								AbstractLamp.setPlayOffEffect(manager.isPlayOffEffect());
								AbstractLamp.setPlayOnEffect(manager.isPlayOnEffect());
								AbstractLamp.setUseOwnerPermission(manager.isUseOwnerPermission());
								
								// Forced, so worlds that were in manual mode go back to automatic
								// after a reload.
								action.refreshStreetlights(true);
								p.sendMessage(CHAT_PREFIX + ChatColor.GREEN + "Streetlight database reloaded");
							} else {
								p.sendMessage(CHAT_PREFIX + ChatColor.RED + "You are not permitted to do reload!");
							}
							return true;
						}
						if (args[0].equalsIgnoreCase("clean")) {
							if (p.isOp() || p.hasPermission("streetlights.clean")) {
								p.sendMessage(CHAT_PREFIX + "Starting cleaning database...");
								// cleanDatabase returns the number of lamps it removed, and that
								// number is reported to the player below.
								int count = manager.cleanDatabase();
								// The lamp set is handed to the listener again after cleaning so
								// it switches only the lamps that remain.
								action.setLamps(manager.getLamps());
								
								action.refreshStreetlights(true);
								p.sendMessage(CHAT_PREFIX + ChatColor.GREEN + "Streetlight database cleaned");
								p.sendMessage(CHAT_PREFIX + ChatColor.GREEN + "Removed " + count + " unused lamps");
							} else {
								p.sendMessage(CHAT_PREFIX + ChatColor.RED + "You are not permitted to do a clean!");
							}
							return true;
						}
					} else if (args.length == 2) {
						if (args[0].equalsIgnoreCase("turn")) {
							if (p.isOp() || p.hasPermission("streetlights.control")) {
								// Only the world the player is standing in is affected.
								World world = p.getLocation().getWorld();
								if (args[1].equalsIgnoreCase("on")) {
									// Switches that world's lamps, then marks the world manual, so
									// sensor events are ignored there until auto is chosen.
									action.manuallyActivateLights(world, true);
									p.sendMessage(CHAT_PREFIX + ChatColor.GREEN + "The streetlights will be enabled on " +
											ChatColor.YELLOW + world.getName());
								} else if (args[1].equalsIgnoreCase("off")) {
									action.manuallyActivateLights(world, false);
									p.sendMessage(CHAT_PREFIX + ChatColor.RED + "The streetlights will be disabled on " +
											ChatColor.YELLOW + world.getName());
								} else if (args[1].equalsIgnoreCase("auto")) {
									// Leaving manual mode triggers a forced refresh of this world
									// from its sensor.
									action.setManualMode(world, false);
									p.sendMessage(CHAT_PREFIX + ChatColor.GREEN + "The streetlights are now running automatically");
								} else {
									p.sendMessage(CHAT_PREFIX + ChatColor.RED + "Please only use: " + ChatColor.YELLOW + "on" + 
											ChatColor.RED + "/" + ChatColor.YELLOW + "off" + ChatColor.RED + "/" + ChatColor.YELLOW + "auto");
								}
							} else {
								p.sendMessage(CHAT_PREFIX + ChatColor.RED + "You are not permitted to control streetlights!");
							}
							return true;
						}
					}
				}
				
				// Reached for an unknown single argument, two arguments not starting with turn, or
				// more than two arguments.
				p.sendMessage(CHAT_PREFIX + ChatColor.RED + "This is not a valid command");
				p.sendMessage(CHAT_PREFIX + ChatColor.RED + "View " + ChatColor.GOLD + "/lights" + ChatColor.RED + " for help!");
				return true;
			} else {
				System.out.println(CHAT_PREFIX + ChatColor.RED + "Commands cannot be executed from the console!");
				return true;
			}
		}
	}
}
