// A stand-in for the Minecraft server, not the real thing: the server's world class, whose handle the plug-in reaches by reflection.
package org.bukkit.craftbukkit.v1_12_R1;

import org.bukkit.World;

/**
 * Makes its own handle from only a name, unlike CraftBukkit's.
 */
public class CraftWorld extends World {

	private final net.minecraft.server.v1_12_R1.World handle = new net.minecraft.server.v1_12_R1.World();

	public CraftWorld(String name) {
		super(name);
	}

	public net.minecraft.server.v1_12_R1.World getHandle() {
		return handle;
	}
}
