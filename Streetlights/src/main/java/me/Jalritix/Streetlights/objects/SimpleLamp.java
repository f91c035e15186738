/*
 * Concrete lamp that switches by rewriting its block between the off and on materials of its
 * LampMaterial, each paired with a stored data byte. A switch happens only when the block
 * currently shows the opposite state exactly, in both type and data. After the switch the chunk is
 * reloaded and an optional particle effect plays. The key constants name the entries of the config
 * map used by serialize and by the deserialize of each subclass.
 */
package me.Jalritix.Streetlights.objects;

import java.util.HashMap;
import java.util.Map;

import me.Jalritix.Streetlights.util.SerializableLocation;

import org.bukkit.Effect;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.inventory.ItemStack;

@SerializableAs("SimpleLamp")
public class SimpleLamp extends AbstractLamp {

	public static final String SERIALIZABLE_LOCATION_KEY = "location";
	public static final String OWNER_KEY = "owner";
	public static final String DROP_KEY = "drop";
	public static final String MATERIAL_NAME_KEY = "material_name";
	public static final String OFF_DATA_KEY = "off_data";
	public static final String ON_DATA_KEY = "on_data";

	/**
	 * The data bytes are matched exactly against the block and written back when switching; the
	 * four-argument constructor sets both to 0.
	 */
	protected LampMaterial lampMaterial;
	protected byte offMaterialData;
	protected byte onMaterialData;

	public SimpleLamp(SerializableLocation location, OfflinePlayer owner, ItemStack drop, LampMaterial lampMaterial) {
		this(location, owner, drop, lampMaterial, (byte) 0, (byte) 0);
	}

	public SimpleLamp(SerializableLocation location, OfflinePlayer owner, ItemStack drop, LampMaterial lampMaterial, byte offMaterialData, byte onMaterialData) {
		super(location, owner, drop);
		this.lampMaterial = lampMaterial;
		this.offMaterialData = offMaterialData;
		this.onMaterialData = onMaterialData;
	}

	@Override
	public void turnOn() {
		// Does nothing unless the block is the off material with the off data, so a repeated call
		// or a foreign block is ignored. The false argument writes the block without applying
		// physics.
		if (isOffLampBlock()) {
			Block block = location.getBlock();
			block.setTypeIdAndData(lampMaterial.getOnBlockMaterial().getId(), this.onMaterialData, false);
			updateLampChunk();
			if (PLAY_ON_EFFECT) {
				location.getWorld().playEffect(location, Effect.MOBSPAWNER_FLAMES, 1);
			}
		}
	}

	@Override
	public void turnOff() {
		// Same guard as turnOn in reverse; the smoke effect likewise plays only after an actual
		// change.
		if (isOnLampBlock()) {
			Block block = location.getBlock();
			block.setTypeIdAndData(lampMaterial.getOffBlockMaterial().getId(), this.offMaterialData, false);
			updateLampChunk();
			if (PLAY_OFF_EFFECT) {
				location.getWorld().playEffect(location, Effect.SMOKE, 5);
			}
		}
	}

	@Override
	protected boolean isOnLampBlock() {
		Block block = location.getBlock();

		// Both checks require type and data to match. E.g. a SEA_LAMP with offMaterialData 14
		// treats STAINED_GLASS with data 0 as neither on nor off, so neither switch touches it.
		if (block == null || block.getType() != lampMaterial.getOnBlockMaterial() || block.getData() != this.onMaterialData) {
			return false;
		}

		return true;
	}

	@Override
	protected boolean isOffLampBlock() {
		Block block = location.getBlock();

		if (block == null || block.getType() != lampMaterial.getOffBlockMaterial() || block.getData() != this.offMaterialData) {
			return false;
		}

		return true;
	}

	public Map<String, Object> serialize() {
		Map<String, Object> map = new HashMap<>();

		map.put(SERIALIZABLE_LOCATION_KEY, this.location);
		map.put(OWNER_KEY, this.owner);
		map.put(DROP_KEY, this.drop);
		map.put(MATERIAL_NAME_KEY, this.lampMaterial);
		// deserialize expects these back as Integer and narrows them with byteValue; a stored 14
		// returns as (byte) 14.
		map.put(OFF_DATA_KEY, this.offMaterialData);
		map.put(ON_DATA_KEY, this.onMaterialData);

		return map;
	}

	public static SimpleLamp deserialize(Map<String, Object> map) {
		SerializableLocation location = (SerializableLocation) map.get(SERIALIZABLE_LOCATION_KEY);
		OfflinePlayer owner = (OfflinePlayer) map.get(OWNER_KEY);
		ItemStack drop = (ItemStack) map.get(DROP_KEY);
		LampMaterial lampMaterial = (LampMaterial) map.get(MATERIAL_NAME_KEY);
		byte offMaterialData = ((Integer) map.get(OFF_DATA_KEY)).byteValue();
		byte onMaterialData = ((Integer) map.get(ON_DATA_KEY)).byteValue();
		return new SimpleLamp(location, owner, drop, lampMaterial, offMaterialData, onMaterialData);
	}


	/**
	 * @return the lampMaterial
	 */
	public LampMaterial getLampMaterial() {
		return this.lampMaterial;
	}


	/**
	 * @param lampMaterial the lampMaterial to set
	 */
	public void setLampMaterial(LampMaterial lampMaterial) {
		// Only changes which materials later checks and switches use; the block in the world is
		// not touched.
		this.lampMaterial = lampMaterial;
	}


	/**
	 * @return the offMaterialData
	 */
	public byte getOffMaterialData() {
		return this.offMaterialData;
	}


	/**
	 * @param offMaterialData the offMaterialData to set
	 */
	public void setOffMaterialData(byte offMaterialData) {
		this.offMaterialData = offMaterialData;
	}


	/**
	 * @return the onMaterialData
	 */
	public byte getOnMaterialData() {
		return this.onMaterialData;
	}


	/**
	 * @param onMaterialData the onMaterialData to set
	 */
	public void setOnMaterialData(byte onMaterialData) {
		this.onMaterialData = onMaterialData;
	}


	/**
	 * @param offMaterialData the offMaterialData to set
	 */
	public void setOffMaterialData(Byte offMaterialData) {
		// The boxed overloads unbox on assignment, so a null argument throws NullPointerException.
		this.offMaterialData = offMaterialData;
	}


	/**
	 * @param onMaterialData the onMaterialData to set
	 */
	public void setOnMaterialData(Byte onMaterialData) {
		this.onMaterialData = onMaterialData;
	}

}
