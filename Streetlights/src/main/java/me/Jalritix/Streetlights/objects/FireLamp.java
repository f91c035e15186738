/*
 * Lamp variant that judges its on/off state by block type alone, ignoring data bytes. It passes 0
 * for both data bytes and serializes without them.
 */
package me.Jalritix.Streetlights.objects;

import java.util.HashMap;
import java.util.Map;

import me.Jalritix.Streetlights.util.SerializableLocation;

import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.inventory.ItemStack;

@SerializableAs("FireLamp")
public class FireLamp extends SimpleLamp {

	public FireLamp(SerializableLocation location, OfflinePlayer owner, ItemStack drop, LampMaterial lampMaterial) {
		super(location, owner, drop, lampMaterial, (byte) 0, (byte) 0);
	}

	/**
	 * Only the block type is compared, so a block with any data value still counts as on.
	 */
	@Override
	protected boolean isOnLampBlock() {
		Block block = location.getBlock();

		if (block == null || block.getType() != lampMaterial.getOnBlockMaterial()) {
			return false;
		}

		return true;
	}

	@Override
	protected boolean isOffLampBlock() {
		Block block = location.getBlock();

		if (block == null || block.getType() != lampMaterial.getOffBlockMaterial()) {
			return false;
		}

		return true;
	}

	@Override
	public Map<String, Object> serialize() {
		// Writes four keys and no off_data/on_data entries, which is why deserialize below reads
		// only these four.
		Map<String, Object> map = new HashMap<>();

		map.put(SERIALIZABLE_LOCATION_KEY, this.location);
		map.put(OWNER_KEY, this.owner);
		map.put(DROP_KEY, this.drop);
		map.put(MATERIAL_NAME_KEY, this.lampMaterial);

		return map;
	}

	public static FireLamp deserialize(Map<String, Object> map) {
		SerializableLocation location = (SerializableLocation) map.get(SERIALIZABLE_LOCATION_KEY);
		OfflinePlayer owner = (OfflinePlayer) map.get(OWNER_KEY);
		ItemStack drop = (ItemStack) map.get(DROP_KEY);
		LampMaterial lampMaterial = (LampMaterial) map.get(MATERIAL_NAME_KEY);
		return new FireLamp(location, owner, drop, lampMaterial);
	}

}
