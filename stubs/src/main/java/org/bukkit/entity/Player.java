// Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.util.RayTraceResult;

/**
 * Skips the real LivingEntity and HumanEntity supertypes.
 */
public interface Player extends Entity, OfflinePlayer, CommandSender {

    int getLevel();

    double getHealth();

    int getPing();

    GameMode getGameMode();

    RayTraceResult rayTraceEntities(int maxDistance, boolean ignoreBlocks);
}
