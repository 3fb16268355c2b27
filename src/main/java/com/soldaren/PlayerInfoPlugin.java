/*
 * Writes the default config if none exists, then registers a single PlayerInfoCommand as both the
 * executor and the tab completer for playerinfo, and disables the plugin if plugin.yml does not
 * declare that command.
 */
package com.soldaren;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerInfoPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        saveDefaultConfig();

        PlayerInfoCommand playerInfoCommand = new PlayerInfoCommand(this);
        PluginCommand command = getCommand("playerinfo");

        if (command == null) {
            getLogger().severe("Command 'playerinfo' is missing from plugin.yml. Disabling plugin.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        command.setExecutor(playerInfoCommand);
        command.setTabCompleter(playerInfoCommand);
    }
}
