// Paper API stand-in.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Declares only part of the real interface.
 */
public interface OfflinePlayer {

    boolean isOnline();

    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();

    Player getPlayer();

    long getFirstPlayed();

    long getLastPlayed();
}
