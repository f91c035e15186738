// A stand-in for the Bukkit API, not the real thing: the effects a world can play.
package org.bukkit;

/**
 * Only four effects exist here, of Bukkit's many.
 */
public enum Effect {
	CLICK1, CLICK2, MOBSPAWNER_FLAMES, SMOKE
}
