/*
 * Keeps registered lamps in step with a daylight sensor in each world and protects those lamps. A
 * redstone change at a registered sensor refreshes that world unless it is in manual mode. A
 * refresh compares the sensor's light level with activateLevel and hands the world's lamps to a
 * LightActivator, which switches one lamp per timer run. lightsActivated records which worlds are
 * believed lit, so non-forced refreshes skip repeated switching, and inManualMode blocks
 * sensor-driven updates. Other handlers keep sensor chunks loaded, limit lamp breaking to
 * permitted players, and stop fire lamps from spreading or burning.
 */
package me.Jalritix.Streetlights;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import me.Jalritix.Streetlights.objects.AbstractLamp;
import me.Jalritix.Streetlights.objects.FireLamp;
import me.Jalritix.Streetlights.objects.LampMaterial;
import me.Jalritix.Streetlights.util.SerializableLocation;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class StreetlightsActionListener implements Listener {

	/**
	 * Set in the constructor, so the most recently built instance is the one returned.
	 */
	private static StreetlightsActionListener action;
	
	/**
	 * Worlds whose sensor events are ignored; a forced refresh removes the world again.
	 */
	private Set<World> inManualMode = new HashSet<World>();
	/**
	 * Updated as soon as switching is scheduled, not when the last lamp has actually changed.
	 */
	private Set<World> lightsActivated = new HashSet<World>();
	private Set<SerializableLocation> sensors;
	private Set<AbstractLamp> lamps;
	/**
	 * A sensor level at or below this turns lamps on. With 7, level 5 means on and level 8 means
	 * off.
	 */
	private int activateLevel;
	/**
	 * Period in ticks between switching consecutive lamps, read when each LightActivator is
	 * scheduled.
	 */
	private int delay;
	
	public StreetlightsActionListener(Set<AbstractLamp> lamps, Set<SerializableLocation> sensorLocations, int activateLevel, int delay) {
		action = this;
		
		this.lamps = lamps;
		this.sensors = sensorLocations;
		
		this.activateLevel = activateLevel;
		this.delay = delay;
	}
	
	// ****************************
	// EVENT HANDLER
	
	@EventHandler
	private void onTimeChange(BlockRedstoneEvent e) {
		// Both daylight detector types count, but only blocks found in the registered sensor set
		// trigger a refresh.
		if(e.getBlock().getType() == Material.DAYLIGHT_DETECTOR || e.getBlock().getType() == Material.DAYLIGHT_DETECTOR_INVERTED) {
			Block block = e.getBlock();
			if(SerializableLocation.setContains(sensors, block.getLocation())) {
				World specificWorld = block.getWorld();
				// Non-forced, so lamps are switched only when the level crosses the threshold
				// relative to lightsActivated.
				if(!this.inManualMode.contains(specificWorld))
					this.refreshStreetlights(block, false);
			}
		}
	}
	
	// keeps chunks with a registered sensor loaded
	@EventHandler
	public void onSensorChunkUnload(ChunkUnloadEvent e) {
		Chunk chunk = e.getChunk();
		// Every sensor is checked, and the unload is cancelled if any of them lies in this chunk.
		for(SerializableLocation loc : sensors) {
			if(chunk.equals(loc.getChunk()))
				e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onLampBreak(BlockBreakEvent e) {
		// Breaking is intercepted only while owner permission is enabled.
		if(AbstractLamp.isUseOwnerPermission()) {
			LampMaterial material = LampMaterial.findListeningMaterial(e.getBlock().getType());
			if(material != null) {
				// The broken block is mapped to the location lamps are stored under, so it can be
				// found by location in the lamp set.
				Location lampLocation = material.toLampLocation(e.getBlock().getLocation());
				AbstractLamp foundLamp = AbstractLamp.setContains(this.lamps, lampLocation);
				if(foundLamp != null) {
					// The break is always cancelled for a registered lamp. A permitted player gets
					// the lamp removed, the block set to air by hand, and the lamp's own drop
					// spawned in place of normal drops.
					e.setCancelled(true);
					Player player = e.getPlayer();
					if(player.isOp() || player.hasPermission("streetlights.register.all") || (player.hasPermission("streetlights.register.own") && foundLamp.getOwner().equals(player))) {
						StreetlightsConfigurationManager.getManager().removeLamp(foundLamp);
						player.sendMessage(Streetlights.CHAT_PREFIX + ChatColor.RED + "Removed lamp from streetlights!");
						e.getBlock().setType(Material.AIR);
						lampLocation.getWorld().dropItemNaturally(lampLocation, foundLamp.getDrop());
						lampLocation.getWorld().playEffect(lampLocation, Effect.CLICK2, 3);
					} else {
						e.setCancelled(true);
						player.sendMessage(Streetlights.CHAT_PREFIX + ChatColor.RED + "No permission: Streetlight from " + ChatColor.GOLD + foundLamp.getOwner().getName());
					}
				}
			}
		}
	}
		
	@EventHandler
	public void onFireSpread(BlockIgniteEvent e) {
		// Only fire spreading out of a registered fire lamp block is cancelled.
		if(e.getCause() == BlockIgniteEvent.IgniteCause.SPREAD && e.getIgnitingBlock() != null) {
			Block ignitingBlock = e.getIgnitingBlock();
			AbstractLamp foundLamp = AbstractLamp.setContains(this.lamps, ignitingBlock.getLocation());
			if(foundLamp != null && foundLamp instanceof FireLamp)
				e.setCancelled(true);
		}
	}
		
	@EventHandler
	public void onFireBurn(BlockBurnEvent e) {
		// The burning block is mapped through FIRE_LAMP's location rule, and burning is cancelled
		// when that lands on a registered fire lamp.
		AbstractLamp foundLamp = AbstractLamp.setContains(this.lamps, LampMaterial.FIRE_LAMP.toLampLocation(e.getBlock().getLocation()));
		if(foundLamp != null && foundLamp instanceof FireLamp)
			e.setCancelled(true);
	}
	
	// ****************************
	// LIGHT ACTIVATION
	
	public void refreshStreetlights(boolean force) {
		System.out.println(Streetlights.CONSOLE_PREFIX + "Refreshing streetlights on all worlds");
		for(World world : Bukkit.getWorlds())
			this.refreshStreetlights(world, force);
	}
	
	/**
	 * Worlds without a sensor return here silently, so the no-sensor message below is never
	 * printed from this path.
	 */
	public void refreshStreetlights(World filterWorld, boolean force) {
		SerializableLocation location = getFilteredSensor(filterWorld);
		if(location != null)
			refreshStreetlights(location.getBlock(), force);
	}
	
	/**
	 * Sets one lamp from the current sensor level, ignoring manual mode and lightsActivated.
	 */
	public void refreshStreetlight(AbstractLamp lamp) {
		World filterWorld = lamp.getLocation().getWorld();
		SerializableLocation location = getFilteredSensor(filterWorld);
		if(location == null) {
			return;
		}
		Block daylightSensor = location.getBlock();
		int lightlevel = daylightSensor.getState().getLightLevel();
		if(lightlevel <= this.activateLevel)
			lamp.turnOn();
		else
			lamp.turnOff();
	}
	
	public void refreshStreetlights(Block sensor, boolean force) {
		World filterWorld = sensor.getWorld();
		
		// Forcing clears both flags, so the switch below always runs and the world leaves manual
		// mode.
		if(force)
			this.inManualMode.remove(filterWorld);
		
		if(force)
			this.lightsActivated.remove(filterWorld);
		
		// The world's first matching sensor is read, not necessarily the block that fired the
		// event.
		SerializableLocation location = getFilteredSensor(filterWorld);
		if(location != null) {
			Block daylightSensor = location.getBlock();
			int lightlevel = daylightSensor.getState().getLightLevel();
			// With activateLevel 7 and level 4, a non-forced call for a world already in
			// lightsActivated returns at once, while a forced call turns every lamp on again.
			if(lightlevel <= this.activateLevel) {
				if(!force && this.lightsActivated.contains(filterWorld))
					return;
				this.activateLights(filterWorld, true);
				System.out.println(Streetlights.CONSOLE_PREFIX + "Activated streetlights in " + filterWorld.getName());
			} else {
				if(!force && !this.lightsActivated.contains(filterWorld))
					return;
				this.activateLights(filterWorld, false);
				System.out.println(Streetlights.CONSOLE_PREFIX + "Deactivated streetlights in " + filterWorld.getName());
			}
		} else
			System.out.println(Streetlights.CONSOLE_PREFIX + "Streetlights disabled in " + filterWorld.getName() + " (no sensor registered!)");
	}
	
	public void manuallyActivateLights(World world, boolean activate) {
		this.activateLights(world, activate);
		// The world is marked manual while the timer is still switching lamps, so sensor events in
		// the meantime are ignored.
		this.setManualMode(world, true);
	}
		
	public void setManualMode(World world, boolean manual) {
		if(manual)
			inManualMode.add(world);
		else {
			inManualMode.remove(world);
			this.refreshStreetlights(world, true);
		}
	}
	
	private void activateLights(World world, boolean activate) {
		// The filtered set is a new copy, so changes to the lamp set during switching do not
		// disturb the running iterator.
		Set<AbstractLamp> lamps = this.getFilteredLamps(world);
		LightActivator run = new LightActivator(lamps, activate);
		run.execute();
		if(activate)
			this.lightsActivated.add(world);
		if(!activate)
			this.lightsActivated.remove(world);
	}
	
	// switches one lamp per timer run, spaced by the configured delay
	public class LightActivator {
		
		private Iterator<AbstractLamp> lamps;
		private boolean activate;
		
		public LightActivator(Set<AbstractLamp> lamps, boolean activate) {
			this.lamps = lamps.iterator();
			this.activate = activate;
		}
		
		public void execute() {
			BukkitRunnable run = new BukkitRunnable() {
				@Override
				public void run() {
					// The first lamp switches immediately because the initial delay is 0, and each
					// later lamp follows after delay ticks. The task cancels itself once the
					// iterator is exhausted.
					if(lamps.hasNext()) {
						AbstractLamp lamp = lamps.next();
						if(activate)
							lamp.turnOn();
						else
							lamp.turnOff();
						return;
					}
					this.cancel();
				}
			};
			run.runTaskTimer(Streetlights.getPlugin(), 0, delay);
		}
	}
	
	/*
	 * utility
	 */
		
	private boolean hasLightsActivated(World world) {
		return this.lightsActivated.contains(world);
	}
	
	private boolean isInManualMode(World world) {
		return inManualMode.contains(world);
	}
	
	private Set<AbstractLamp> getFilteredLamps(World filterWorld) {
		// Built as a LinkedHashSet, so lamps switch in the lamp set's iteration order.
		Set<AbstractLamp> lampsOnThisWorld = new LinkedHashSet<AbstractLamp>();
		for (AbstractLamp lamp : lamps) {
			if (lamp.getLocation().getWorld().equals(filterWorld))
				lampsOnThisWorld.add(lamp);
		}
		return lampsOnThisWorld;
	}
	

	/**
	 * Returns the first sensor in this world, or null if the world has none.
	 */
	private SerializableLocation getFilteredSensor(World filterWorld) {
		for(SerializableLocation loc : this.sensors) {
			if(loc.getWorld().equals(filterWorld))
				return loc;
		}
		return null;
	}
	
	/*
	 * setter and getter
	 */
		
	public Set<SerializableLocation> getSensors() {
		return sensors;
	}

	/**
	 * Replaces the reference only; refreshes in progress keep their own lamp copies.
	 */
	public void setSensors(Set<SerializableLocation> sensors) {
		this.sensors = sensors;
	}

	public Set<AbstractLamp> getLamps() {
		return lamps;
	}

	public void setLamps(Set<AbstractLamp> lamps) {
		this.lamps = lamps;
	}

	public int getActivateLevel() {
		return activateLevel;
	}

	public void setActivateLevel(int activateLevel) {
		this.activateLevel = activateLevel;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public static StreetlightsActionListener getAction() {
		return action;
	}	
}
