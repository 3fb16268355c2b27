// Stand-in for PlaceholderAPI and its plug-in; unknown placeholders stay as typed.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPI extends JavaPlugin {

    /**
     * Fills only %player_name%; the real method fills whatever installed expansions provide.
     */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        return text.replace("%player_name%", player.getName());
    }

    public static String setRelationalPlaceholders(Player one, Player two, String text) {
        return text.replace("%rel_viewer_name%", one.getName());
    }
}
