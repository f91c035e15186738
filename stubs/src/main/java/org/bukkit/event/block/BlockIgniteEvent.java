// A stand-in for the Bukkit API, not the real thing: a block catches fire, here from the igniting block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockIgniteEvent extends BlockEvent implements Cancellable {

	public enum IgniteCause {
		SPREAD
	}

	private final IgniteCause cause;
	private final Block ignitingBlock;

	public BlockIgniteEvent(Block block, IgniteCause cause, Block ignitingBlock) {
		super(block);
		this.cause = cause;
		this.ignitingBlock = ignitingBlock;
	}

	public IgniteCause getCause() {
		return cause;
	}

	public Block getIgnitingBlock() {
		return ignitingBlock;
	}
}
