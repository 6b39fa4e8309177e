/*
 * Drops a quitting player's name from the plugin's set of in-progress searches, so a stale entry
 * cannot block that name from starting a later search.
 */
package seltelix.servertools.wild;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class EventListener implements Listener {

	private final Main plugin;
	protected EventListener(Main instance) {
		plugin = instance;
	}
	
	@EventHandler
	public void leave(PlayerQuitEvent event) {
		String name = event.getPlayer().getName();
		plugin.playersTeleporting.remove(name);
	}
	
}
