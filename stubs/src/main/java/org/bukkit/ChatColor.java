// A stand-in for the Bukkit API, not the real thing: Minecraft's colour codes.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), RED('c'), GOLD('6'), GRAY('7'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}

	public static String stripColor(String text) {
		return text.replaceAll("\u00A7.", "");
	}
}
