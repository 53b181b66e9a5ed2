// Stand-in for the game server's API (not the real one): a command a plug-in declares.
package org.bukkit.command;

public class Command {
	public Command(String name) {
	}
}
