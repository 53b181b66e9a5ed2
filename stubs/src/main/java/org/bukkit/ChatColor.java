// Stand-in for the game server's API (not the real one): the chat colour codes the plug-in uses.
package org.bukkit;

public enum ChatColor {
	DARK_AQUA('3'), GOLD('6'), GREEN('a'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
