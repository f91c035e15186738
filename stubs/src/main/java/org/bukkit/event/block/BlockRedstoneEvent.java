// A stand-in for the Bukkit API, not the real thing: a block's redstone output changes.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockRedstoneEvent extends BlockEvent {

	/**
	 * Takes no currents, while Bukkit's carries the old and new current.
	 */
	public BlockRedstoneEvent(Block block) {
		super(block);
	}
}
