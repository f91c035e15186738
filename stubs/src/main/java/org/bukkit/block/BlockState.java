// A stand-in for the Bukkit API, not the real thing: what a block showed when it was asked.
package org.bukkit.block;

/**
 * A class holding a fixed light level; Bukkit's is an interface.
 */
public class BlockState {

	private final byte lightLevel;

	public BlockState(byte lightLevel) {
		this.lightLevel = lightLevel;
	}

	public byte getLightLevel() {
		return lightLevel;
	}
}
