// A stand-in for the Bukkit API, not the real thing: an amount of one material and its damage value.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class ItemStack implements ConfigurationSerializable {

	private final Material type;
	private final int amount;
	private final short damage;

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.damage = damage;
	}

	public Material getType() {
		return type;
	}

	@Override
	public Map<String, Object> serialize() {
		// Amount and damage are always written here, unlike Bukkit, which leaves out an amount of
		// 1 and a damage of 0.
		Map<String, Object> map = new HashMap<>();
		map.put("type", type.name());
		map.put("amount", amount);
		map.put("damage", damage);
		return map;
	}

	public static ItemStack deserialize(Map<String, Object> map) {
		return new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"), ((Integer) map.get("damage")).shortValue());
	}

	@Override
	public String toString() {
		return amount + " x " + type + ":" + damage;
	}
}
