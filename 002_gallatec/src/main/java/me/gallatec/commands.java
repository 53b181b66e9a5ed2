/*
 * Holds a reference to the main plugin and defines no behaviour.
 */
package me.gallatec;

public class commands {

	@SuppressWarnings("unused")
	private MetaCycler plugin;

	public commands(MetaCycler plugin) {
		this.plugin = plugin;

	}

}
