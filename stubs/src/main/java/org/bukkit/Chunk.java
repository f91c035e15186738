// A stand-in for the Bukkit API and the Minecraft server, not the real thing: a 16 x 16 column of a world.
package org.bukkit;

import org.bukkit.event.world.ChunkUnloadEvent;

public class Chunk {

	// stays loaded when a listener cancels the unload
	public boolean unload() {
		ChunkUnloadEvent event = new ChunkUnloadEvent(this);
		Bukkit.getServer().getPluginManager().callEvent(event);
		return !event.isCancelled();
	}

	public boolean load() {
		return true;
	}
}
