// Paper API stand-in.
package org.bukkit.plugin;

/**
 * Only two of the real methods.
 */
public interface PluginManager {

    boolean isPluginEnabled(String name);

    void disablePlugin(Plugin plugin);
}
