// A stand-in for the Bukkit API, not the real thing: a chunk is about to unload.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class ChunkUnloadEvent extends Event implements Cancellable {

	private final Chunk chunk;

	public ChunkUnloadEvent(Chunk chunk) {
		this.chunk = chunk;
	}

	public Chunk getChunk() {
		return chunk;
	}
}
