// A stand-in for the Bukkit API, not the real thing: what the server hands to the listeners.
package org.bukkit.event;

public abstract class Event {
}
