// A stand-in for the Bukkit API, not the real thing: a point in a world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {

	private final World world;
	private final double x;
	private final double y;
	private final double z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public Block getBlock() {
		return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
	}

	public Chunk getChunk() {
		return world.getChunkAt(getBlockX() >> 4, getBlockZ() >> 4);
	}

	/**
	 * Gives the world name and block coordinates, where Bukkit's Location names every field with
	 * its exact value.
	 */
	@Override
	public String toString() {
		return world.getName() + " " + getBlockX() + " " + getBlockY() + " " + getBlockZ();
	}
}
