// A stand-in for the Bukkit API, not the real thing: what the server hands to the listeners; the events that are Cancellable use its flag.
package org.bukkit.event;

public abstract class Event {

	/**
	 * Every event carries this flag here, while Bukkit's Event has none.
	 */
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
