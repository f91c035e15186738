/*
 * Plugin entry point that wires the lamp system together on enable. It registers the serializable
 * lamp and location classes, builds the configuration manager, loads its data and optionally
 * cleans it, then gives the manager's lamps, sensors, activation level and delay to the action
 * listener. It copies the static lamp effect flags from the manager, registers both listeners and
 * the command executor, and finally runs a forced refresh so every world's lamps match its sensor.
 * The nested executor reads and updates the same manager and listener for the reload, clean and
 * manual-control commands. On disable the manager saves, and all scheduled tasks are cancelled,
 * which also stops any lamp switching still under way.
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
	 * Static handle assigned at the start of onEnable; getPlugin returns null before that.
	 */
	private static Streetlights plugin;
	private StreetlightsConfigurationManager manager;
	private StreetlightsActionListener action;
	
	public static final String CONSOLE_PREFIX = "[StreetlightsAdvanced] ";
	public static final String CHAT_PREFIX = ChatColor.GOLD + "[Streetlights] " + ChatColor.YELLOW;
	
	@Override
	public void onEnable() {
		plugin = this;
		
		/*
		 * serialize classes
		 */
		ConfigurationSerialization.registerClass(SerializableLocation.class, "SerializableLocation");
		ConfigurationSerialization.registerClass(LampMaterial.class, "LampMaterial");
		ConfigurationSerialization.registerClass(AbstractLamp.class, "AbstractLamp");
		ConfigurationSerialization.registerClass(SimpleLamp.class, "SimpleLamp");
		ConfigurationSerialization.registerClass(PhysicsLamp.class, "PhysicsLamp");
		ConfigurationSerialization.registerClass(FireLamp.class, "FireLamp");
		
		/*
		 * setting up managers
		 */
		manager = new StreetlightsConfigurationManager();
		// The aliased classes are registered before any data is read, because Bukkit's
		// configuration loader can only rebuild serialized objects whose alias is already
		// registered.
		manager.updateDatabase();
		// Cleaning runs after the update, so the listener built below receives the cleaned lamp
		// set.
		if(manager.isCleanOnStartUp())
			manager.cleanDatabase();
		// The listener stores the sets it is given, so later reloads and cleans must push the
		// manager's current sets through its setters.
		action = new StreetlightsActionListener(manager.getLamps(), manager.getSensors(), manager.getActivationLevel(), manager.getDelay());
		
		// These flags are static and shared by every lamp, and they are set before the forced
		// refresh switches any lamp.
		AbstractLamp.setPlayOffEffect(manager.isPlayOffEffect());
		AbstractLamp.setPlayOnEffect(manager.isPlayOnEffect());
		AbstractLamp.setUseOwnerPermission(manager.isUseOwnerPermission());
		
		/*
		 * registering listener and executor
		 */
		StreetlightsSetupListener listener = new StreetlightsSetupListener();
		getServer().getPluginManager().registerEvents(action,  this);
		getServer().getPluginManager().registerEvents(listener, this);
		getCommand("streetlights").setExecutor(new StreetlightsExecutor());
		
		/*
		 * initializing streetlights
		 */
		action.refreshStreetlights(true);
	}
	
	@Override
	public void onDisable() {
		// Saving comes before cancelling tasks; cancelling halts any LightActivator timer mid-run,
		// so lamps it has not reached yet keep their previous state.
		manager.saveAll();
		getServer().getScheduler().cancelAllTasks();
	}
	
	public StreetlightsConfigurationManager getManager() {
		return manager;
	}
	
	public StreetlightsActionListener getAction() {
		return action;
	}
	
	public static Streetlights getPlugin() {
		return plugin;
	}
	
	/**
	 * Inner class, so it reads the enclosing plugin's manager and action fields directly. Every
	 * path returns true, so Bukkit never prints the command's usage text.
	 */
	public class StreetlightsExecutor implements CommandExecutor {
		
		@Override
		public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
			if(cmd.getName().equalsIgnoreCase("streetlights")) {
				if(args.length == 0) {
					sender.sendMessage(CHAT_PREFIX + "StreetlightsAdvanced Plugin Info:");
					sender.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "Plugin created by " + ChatColor.YELLOW + "LampMaker42");
					sender.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "Use " + ChatColor.YELLOW + "/lights how" + ChatColor.GRAY + " for further information"); 
					sender.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "Use " + ChatColor.YELLOW + "/lights commands" + ChatColor.GRAY + " for all commands");
					sender.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "Contact me on bukkit for help!");
					return true;
				} else if(args.length == 1) {
					if(args[0].equalsIgnoreCase("commands")) {
						sender.sendMessage(CHAT_PREFIX + "/lights how" + ChatColor.GRAY + " General help command");
						sender.sendMessage(CHAT_PREFIX + "/lights turn <on/off/auto>" + ChatColor.GRAY + " Manual control");
						sender.sendMessage(CHAT_PREFIX + "/lights reload" + ChatColor.GRAY + " Reload database");
						sender.sendMessage(CHAT_PREFIX + "/lights clean" + ChatColor.GRAY + " Clean old lamp entries");
						return true;
					} else if(args[0].equalsIgnoreCase("how")) {
						sender.sendMessage(CHAT_PREFIX + "StreetlightsAdvanced allows you to set up lamps");
						sender.sendMessage(CHAT_PREFIX + "that (de-)activate at sunrise/sunset");
						// Operators pass each permission check explicitly in this executor.
						if(sender.isOp() || sender.hasPermission("streetlights.sensor")) {
							sender.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "Right-click a daylight sensor with an empty bowl" );
							sender.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "to register it as the world's sensor");
						} else
							sender.sendMessage(CHAT_PREFIX + ChatColor.RED + "You are not permitted to set up sensors");
						if(sender.isOp() || sender.hasPermission("streetlights.register.all") || sender.hasPermission("streetlights.register.own")) {
							sender.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "Right-click any lamp type with an empty bowl");
							sender.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "to (un-)register it as an auto-lamp");
							sender.sendMessage(CHAT_PREFIX + ChatColor.GRAY + "The lamp will turn on/off at sunset/sunrise");
						} else
							sender.sendMessage(CHAT_PREFIX + ChatColor.RED + "You are not permitted to set up own lamps");
						return true;
					} else if(args[0].equalsIgnoreCase("reload")) {
						if(sender.isOp() || sender.hasPermission("streetlights.reload")) {
							sender.sendMessage(CHAT_PREFIX + "Starting database reload...");
							// Saving before the update writes the current lamps and sensors out
							// before the data is read back.
							manager.saveAll();
							manager.updateDatabase();
							
							// Each value is pushed to the listener again because it holds its own
							// references. The forced refresh clears manual mode only on worlds
							// that have a sensor, because worlds without one are skipped.
							action.setLamps(manager.getLamps());
							action.setSensors(manager.getSensors());
							action.setActivateLevel(manager.getActivationLevel());
							action.setDelay(manager.getDelay());
							
							AbstractLamp.setPlayOffEffect(manager.isPlayOffEffect());
							AbstractLamp.setPlayOnEffect(manager.isPlayOnEffect());
							AbstractLamp.setUseOwnerPermission(manager.isUseOwnerPermission());
							action.refreshStreetlights(true);
							
							sender.sendMessage(CHAT_PREFIX + ChatColor.GREEN + "Streetlight database reloaded");
						} else
							sender.sendMessage(CHAT_PREFIX + ChatColor.RED + "You are not permitted to do reload!");
						return true;						
					} else if(args[0].equalsIgnoreCase("clean")) {
						if(sender.isOp() || sender.hasPermission("streetlights.clean")) {
							sender.sendMessage(CHAT_PREFIX + "Starting cleaning database...");
							// Only the lamp set is re-pushed after cleaning; the sensor set and
							// the other listener settings are left as they were.
							int count = manager.cleanDatabase();
							action.setLamps(manager.getLamps());
							action.refreshStreetlights(true);
							sender.sendMessage(CHAT_PREFIX + ChatColor.GREEN + "Streetlight database cleaned");
							sender.sendMessage(CHAT_PREFIX + ChatColor.GREEN + "Removed " + count + " unused lamps");
						} else
							sender.sendMessage(CHAT_PREFIX + ChatColor.RED + "You are not permitted to do a clean!");
						return true;
					}
				} else if(args.length == 2) {
					if(args[0].equalsIgnoreCase("turn")) {
						// The target world comes from the player's position, so console senders
						// are refused.
						if(sender instanceof Player) {
							if(sender.isOp() || sender.hasPermission("streetlights.control")) {
								World world = ((Player)sender).getLocation().getWorld();
								if(args[1].equalsIgnoreCase("on")) {
									// on and off switch this world's lamps and put it into manual
									// mode, so sensor events are ignored until auto is used.
									action.manuallyActivateLights(world, true);
									sender.sendMessage(CHAT_PREFIX + ChatColor.GREEN + "The streetlights will be enabled on " + ChatColor.YELLOW + world.getName());
								} else if(args[1].equalsIgnoreCase("off")) {
									action.manuallyActivateLights(world, false);
									sender.sendMessage(CHAT_PREFIX + ChatColor.RED + "The streetlights will be disabled on " + ChatColor.YELLOW + world.getName());
								} else if(args[1].equalsIgnoreCase("auto")) {
									// auto leaves manual mode and forces a refresh from the
									// world's sensor.
									action.setManualMode(world, false);
									sender.sendMessage(CHAT_PREFIX + ChatColor.GREEN + "The streetlights are now running automatically");									
								} else 
									sender.sendMessage(CHAT_PREFIX + ChatColor.RED + "Please only use: " + ChatColor.YELLOW + "on" + ChatColor.RED + "/" + ChatColor.YELLOW + "off" + ChatColor.RED + "/" + ChatColor.YELLOW + "auto");
							} else
								sender.sendMessage(CHAT_PREFIX + ChatColor.RED + "You are not permitted to control streetlights!");
						} else
							sender.sendMessage(CHAT_PREFIX + ChatColor.RED + "Streetlights cannot be controled from the console");						
						return true;
					}
				}
			}
			
			// Reached for unknown single subcommands, two-argument calls other than turn, and
			// three or more arguments.
			sender.sendMessage(CHAT_PREFIX + ChatColor.RED + "This is not a valid command");
			sender.sendMessage(CHAT_PREFIX + ChatColor.RED + "View " + ChatColor.GOLD + "/lights" + ChatColor.RED +  " for help!");
			return true;
		}		
	}
}
