/*
 * Base state for a placed lamp: its location, its owner and the item it drops, plus effect and
 * permission switches that are static and so shared by every lamp. Subclasses supply the on/off
 * block checks and the Lightable switching. A lamp's identity is its location alone, so equals and
 * hashCode let setContains find a lamp in a set from a bare Location.
 */
package me.Jalritix.Streetlights.objects;

import java.util.Iterator;
import java.util.Set;

import me.Jalritix.Streetlights.util.SerializableLocation;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.inventory.ItemStack;

@SerializableAs("AbstractLamp")
public abstract class AbstractLamp implements Lightable, ConfigurationSerializable {

	/**
	 * Static, so one toggle covers every lamp instance; SimpleLamp and PhysicsLamp read the two
	 * effect flags before playing a particle effect.
	 */
	public static boolean PLAY_OFF_EFFECT = true;
	public static boolean PLAY_ON_EFFECT = true;
	public static boolean USE_OWNER_PERMISSION = true;

	protected SerializableLocation location;
	protected OfflinePlayer owner;
	protected ItemStack drop;

	public AbstractLamp(SerializableLocation location, OfflinePlayer owner) {
		this(location, owner, null);
	}

	public AbstractLamp(SerializableLocation location, OfflinePlayer owner, ItemStack drop) {
		this.location = location;
		this.owner = owner;
		this.drop = drop;
	}

	protected abstract boolean isOnLampBlock();
	protected abstract boolean isOffLampBlock();

	/**
	 * Unloads and then reloads the chunk that holds the lamp; SimpleLamp and PhysicsLamp call it
	 * right after each block swap.
	 */
	protected final void updateLampChunk(){
		Chunk chunk = location.getChunk();
		chunk.unload();
		chunk.load();
	}

	/**
	 * @return the location of the Lamp
	 */
	public Location getLocation() {
		return location;
	}

	public void setLocation(SerializableLocation location) {
		this.location = location;
	}

	/**
	 * @return the owner of this Lamp
	 */
	public OfflinePlayer getOwner() {
		return owner;
	}

	public void setOwner(OfflinePlayer owner) {
		this.owner = owner;
	}

	/**
	 * @return the item that should drop when the lamp gets broken.
	 */
	public ItemStack getDrop() {
		return drop;
	}

	public void setDrop(ItemStack drop) {
		this.drop = drop;
	}

	public static boolean isPlayOffEffect() {
		return PLAY_OFF_EFFECT;
	}

	public static void setPlayOffEffect(boolean playOffEffect) {
		PLAY_OFF_EFFECT = playOffEffect;
	}

	public static boolean isPlayOnEffect() {
		return PLAY_ON_EFFECT;
	}

	public static void setPlayOnEffect(boolean playOnEffect) {
		PLAY_ON_EFFECT = playOnEffect;
	}

	public static boolean isUseOwnerPermission() {
		return USE_OWNER_PERMISSION;
	}

	public static void setUseOwnerPermission(boolean useOwnerPermission) {
		USE_OWNER_PERMISSION = useOwnerPermission;
	}

	@Override
	public int hashCode() {
		// The hash depends only on location, which keeps it consistent with equals; a null
		// location gives 37*1+0 = 37.
		int prime = 37;
		int result = 1;
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// A lamp equals another lamp at the same spot and also a plain Location at that spot;
		// anything else is unequal.
		if (obj == null) {
			return false;
		}
		if (obj instanceof Location) {
			return getLocation().equals(obj);
		}
		if (obj instanceof AbstractLamp) {
			return getLocation().equals(((AbstractLamp) obj).getLocation());
		}
		return false;
	}

	/**
	 * Scans the set in order and returns the first lamp whose location equals loc. Returns null
	 * when loc is null or nothing matches. The lookup goes through equals rather than the set's
	 * hashing.
	 */
	public static final AbstractLamp setContains(Set<AbstractLamp> lamps, Location loc) {
		if (loc == null) {
			return null;
		}
		Iterator<AbstractLamp> iterator = lamps.iterator();
		while (iterator.hasNext()) {
			AbstractLamp lamp = iterator.next();
			if (lamp.equals(loc)) {
				return lamp;
			}
		}
		return null;
	}

}
