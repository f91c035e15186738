// A stand-in for the Bukkit API, not the real thing: the materials the plug-in names, with their Minecraft 1.12 ids.
package org.bukkit;

/**
 * Only these materials exist here, while Bukkit's enum holds every material.
 */
public enum Material {
	AIR(0), WOOD(5), LOG(17), TORCH(50), FIRE(51), REDSTONE_TORCH_OFF(75), REDSTONE_TORCH_ON(76), PUMPKIN(86),
	NETHERRACK(87), GLOWSTONE(89), JACK_O_LANTERN(91), STAINED_GLASS(95), REDSTONE_LAMP_OFF(123), REDSTONE_LAMP_ON(124),
	DAYLIGHT_DETECTOR(151), STAINED_GLASS_PANE(160), SEA_LANTERN(169), HAY_BLOCK(170), COAL_BLOCK(173),
	DAYLIGHT_DETECTOR_INVERTED(178), END_ROD(198), BOWL(281);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
