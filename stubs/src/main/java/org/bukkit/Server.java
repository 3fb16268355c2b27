// Paper API stand-in.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Only five of the real Server methods.
 */
public interface Server {

    Collection<? extends Player> getOnlinePlayers();

    OfflinePlayer[] getOfflinePlayers();

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayerIfCached(String name);

    PluginManager getPluginManager();
}
