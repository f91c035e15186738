// A stand-in for the Bukkit API, not the real thing: fire burns a block away.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockBurnEvent extends BlockEvent implements Cancellable {

	public BlockBurnEvent(Block block) {
		super(block);
	}
}
