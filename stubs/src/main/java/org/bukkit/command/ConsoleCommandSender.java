// Stand-in for the game server's API (not the real one): the server console, which may do all and
// prints what it is told, without colour codes.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
	public void sendMessage(String message) {
		System.out.println(message.replaceAll("\u00a7.", ""));
	}

	public boolean hasPermission(String name) {
		return true;
	}

	public boolean isOp() {
		return true;
	}
}
