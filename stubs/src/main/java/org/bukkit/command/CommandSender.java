// Paper API stand-in.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

/**
 * Only two of the real methods.
 */
public interface CommandSender {

    boolean hasPermission(String name);

    void sendMessage(Component message);
}
