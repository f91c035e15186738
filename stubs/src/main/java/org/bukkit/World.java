// A stand-in for the Bukkit API and the Minecraft server, not the real thing: a world of blocks and chunks whose light level stands for the time of day.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.inventory.ItemStack;

public class World {

	private final String name;
	private final Map<List<Integer>, Block> blocks = new HashMap<>();
	private final Map<List<Integer>, Chunk> chunks = new HashMap<>();
	private int lightLevel = 15;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public UUID getUID() {
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(Arrays.asList(x, y, z), key -> new Block(this, x, y, z));
	}

	public Chunk getChunkAt(int x, int z) {
		return chunks.computeIfAbsent(Arrays.asList(x, z), key -> new Chunk());
	}

	public int getLightLevel() {
		return lightLevel;
	}

	// a change of the time of day reaches every daylight detector as a redstone event
	public void setLightLevel(int lightLevel) {
		if (lightLevel == this.lightLevel) {
			return;
		}
		this.lightLevel = lightLevel;
		for (Block block : new ArrayList<>(blocks.values())) {
			if (block.getType() == Material.DAYLIGHT_DETECTOR || block.getType() == Material.DAYLIGHT_DETECTOR_INVERTED) {
				Bukkit.getServer().getPluginManager().callEvent(new BlockRedstoneEvent(block));
			}
		}
	}

	public void playEffect(Location location, Effect effect, int data) {
		System.out.println("Effect " + effect + " at " + location);
	}

	public void dropItemNaturally(Location location, ItemStack item) {
		System.out.println("Dropped " + item + " at " + location);
	}
}
