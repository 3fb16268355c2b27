/*
 * Runs the playerinfo command and shows details about a chosen player. A lone "reload" argument
 * reloads the plugin config from any sender. Otherwise the sender must be a player, and the target
 * comes from a typed name or from a ray trace of the entity the viewer is looking at. Configured
 * info lines are then filled with built-in placeholders and, when PlaceholderAPI is enabled, its
 * placeholders too. Every message reads the plugin config when it is sent, so a reload takes
 * effect on the next message.
 */
package com.soldaren;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlayerInfoCommand implements CommandExecutor, TabCompleter {

    private final PlayerInfoPlugin plugin;
    private final LegacyComponentSerializer legacySerializer = LegacyComponentSerializer.legacyAmpersand();

    public PlayerInfoCommand(PlayerInfoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Reload is checked before the player-only check so the console can also reload; its own
        // permission is checked in handleReload, not playerinfo.use.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            handleReload(sender);
            return true;
        }

        if (!(sender instanceof Player viewer)) {
            sendConfiguredMessage(sender, "messages.only-players", "&cOnly players can use this command.");
            return true;
        }

        if (!viewer.hasPermission("playerinfo.use")) {
            sendConfiguredMessage(viewer, "messages.no-permission", "&cYou do not have permission to use this command.");
            return true;
        }

        // Exactly one argument is a player name, since reload was already handled; no arguments
        // means the looked-at player is used.
        if (args.length > 1) {
            sendConfiguredMessage(viewer, "messages.usage", "&cUsage: &e/playerinfo [playername|reload]");
            return true;
        }

        OfflinePlayer target;
        if (args.length == 1) {
            target = findPlayer(args[0]);
            if (target == null) {
                sendConfiguredMessage(viewer, "messages.player-not-found", "&cPlayer not found.");
                return true;
            }
        } else {
            Player lookedAt = getLookedAtPlayer(viewer);
            if (lookedAt == null) {
                sendConfiguredMessage(viewer, "messages.must-look-or-type", "&cYou must be looking at a player or type &e/playerinfo <playername>&c.");
                return true;
            }
            target = lookedAt;
        }

        sendPlayerInfo(viewer, target);
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        if (args.length != 1) {
            return List.of();
        }

        // Lowercased with Locale.ROOT so prefix matching ignores case whatever the server locale
        // is, e.g. input "st" matches "Steve".
        String input = args[0].toLowerCase(Locale.ROOT);
        // A set keeps each name once, even though online players usually also appear among the
        // offline players, and it keeps "reload" first before sorting.
        Set<String> suggestions = new LinkedHashSet<>();

        if (sender.hasPermission("playerinfo.reload")) {
            suggestions.add("reload");
        }

        if (sender.hasPermission("playerinfo.use")) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                suggestions.add(player.getName());
            }

            for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
                String name = offlinePlayer.getName();
                // Offline entries with no stored name, or who have never joined, are not
                // suggested.
                if (name != null && offlinePlayer.hasPlayedBefore()) {
                    suggestions.add(name);
                }
            }
        }

        // The limit is applied after sorting, so at most the first 50 matches in case-insensitive
        // alphabetical order are returned.
        return suggestions.stream()
                .filter(candidate -> candidate.toLowerCase(Locale.ROOT).startsWith(input))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .limit(50)
                .toList();
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("playerinfo.reload")) {
            sendConfiguredMessage(sender, "messages.no-permission", "&cYou do not have permission to use this command.");
            return;
        }

        plugin.reloadConfig();
        sendConfiguredMessage(sender, "messages.reload-success", "&aConfiguration reloaded successfully.");
    }

    private void sendPlayerInfo(Player viewer, OfflinePlayer target) {
        List<String> lines = plugin.getConfig().getStringList("info-lines");
        // A missing or empty info-lines list falls back to a single line that shows only the name.
        if (lines.isEmpty()) {
            lines = List.of("&ePlayer Username: &f%target_name%");
        }

        for (String line : lines) {
            String parsed = applyPlaceholders(viewer, target, line);
            sendRaw(viewer, parsed);
        }
    }

    private String applyPlaceholders(Player viewer, OfflinePlayer target, String line) {
        // Built-in tokens are replaced first, so PlaceholderAPI only sees what is left; relational
        // placeholders need both players online, so they are applied only when the target is
        // online.
        String parsed = applyBuiltInPlaceholders(target, line);

        if (isPlaceholderApiEnabled()) {
            parsed = PlaceholderAPI.setPlaceholders(target, parsed);

            Player onlineTarget = target.getPlayer();
            if (onlineTarget != null) {
                parsed = PlaceholderAPI.setRelationalPlaceholders(viewer, onlineTarget, parsed);
            }
        }

        return parsed;
    }

    private String applyBuiltInPlaceholders(OfflinePlayer target, String line) {
        Player onlineTarget = target.getPlayer();
        // Values that need a live player entity keep this configured text when the target is
        // offline.
        String unavailable = plugin.getConfig().getString("settings.unavailable-value", "N/A");

        String targetName = target.getName() == null ? "Unknown" : target.getName();
        String targetLevel = unavailable;
        String targetWorld = unavailable;
        String targetHealth = unavailable;
        String targetPing = unavailable;
        String targetGameMode = unavailable;

        if (onlineTarget != null) {
            targetLevel = String.valueOf(onlineTarget.getLevel());
            targetWorld = onlineTarget.getWorld().getName();
            // Locale.US keeps a dot as the decimal separator, and health is rounded to one place,
            // e.g. 19.46 becomes "19.5".
            targetHealth = String.format(Locale.US, "%.1f", onlineTarget.getHealth());
            targetPing = String.valueOf(onlineTarget.getPing());
            targetGameMode = onlineTarget.getGameMode().name();
        }

        // Each token is replaced everywhere in the line, and unknown tokens are left as they are.
        return line
                .replace("%target_name%", targetName)
                .replace("%target_uuid%", target.getUniqueId().toString())
                .replace("%target_online%", target.isOnline() ? "Online" : "Offline")
                .replace("%target_first_played%", formatTime(target.getFirstPlayed()))
                .replace("%target_last_seen%", formatTime(target.getLastPlayed()))
                .replace("%target_level%", targetLevel)
                .replace("%target_world%", targetWorld)
                .replace("%target_health%", targetHealth)
                .replace("%target_ping%", targetPing)
                .replace("%target_gamemode%", targetGameMode)
                .replace("%player-name%", targetName)
                .replace("%player-level%", targetLevel);
    }

    private @Nullable Player getLookedAtPlayer(Player viewer) {
        // Clamped so a configured distance of 0 or less still traces 1 block.
        int maxDistance = Math.max(1, plugin.getConfig().getInt("look.max-distance", 20));
        boolean throughBlocks = plugin.getConfig().getBoolean("look.through-blocks", false);

        RayTraceResult result = viewer.rayTraceEntities(maxDistance, throughBlocks);
        if (result == null) {
            return null;
        }

        Entity hitEntity = result.getHitEntity();
        if (!(hitEntity instanceof Player target)) {
            return null;
        }

        // A hit on the viewer's own entity counts as no target.
        if (target.getUniqueId().equals(viewer.getUniqueId())) {
            return null;
        }

        return target;
    }

    private @Nullable OfflinePlayer findPlayer(String name) {
        // Lookup order is: exact online name, case-insensitive online name, cached offline
        // profile, then a full scan of offline players.
        Player exactOnline = Bukkit.getPlayerExact(name);
        if (exactOnline != null) {
            return exactOnline;
        }

        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            if (onlinePlayer.getName().equalsIgnoreCase(name)) {
                return onlinePlayer;
            }
        }

        OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(name);
        // A cached profile is accepted only if that player is online or has joined before.
        if (isKnownPlayer(cached)) {
            return cached;
        }

        // Sorting by lowercased name, with null names as an empty string, gives a fixed scan
        // order; names that differ only in case compare equal, so the stable sort keeps them in
        // the order Bukkit returned them and the first one wins.
        List<OfflinePlayer> offlinePlayers = new ArrayList<>(List.of(Bukkit.getOfflinePlayers()));
        offlinePlayers.sort(Comparator.comparing(player -> {
            String playerName = player.getName();
            return playerName == null ? "" : playerName.toLowerCase(Locale.ROOT);
        }));

        for (OfflinePlayer offlinePlayer : offlinePlayers) {
            String offlineName = offlinePlayer.getName();
            // Only a player who has joined before matches, so a name that was only looked up is
            // not accepted.
            if (offlineName != null && offlineName.equalsIgnoreCase(name) && offlinePlayer.hasPlayedBefore()) {
                return offlinePlayer;
            }
        }

        return null;
    }

    private boolean isKnownPlayer(@Nullable OfflinePlayer player) {
        return player != null && (player.isOnline() || player.hasPlayedBefore());
    }

    private boolean isPlaceholderApiEnabled() {
        return Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
    }

    private String formatTime(long millis) {
        // Bukkit reports 0 for a player who never played, which is shown as "Never".
        if (millis <= 0L) {
            return "Never";
        }

        String pattern = plugin.getConfig().getString("settings.date-format", "yyyy-MM-dd HH:mm:ss");
        // The pattern comes from the config on every call and uses the JVM's default time zone and
        // locale; an invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private void sendConfiguredMessage(CommandSender sender, String path, String fallback) {
        // The prefix is added to every configured message, but not to info lines, which go
        // straight to sendRaw.
        String prefix = plugin.getConfig().getString("messages.prefix", "");
        String message = plugin.getConfig().getString(path, fallback);
        sendRaw(sender, prefix + message);
    }

    private void sendRaw(CommandSender sender, String message) {
        // Ampersand colour codes such as "&e" are turned into styled text; plain text passes
        // through unchanged.
        Component component = legacySerializer.deserialize(message);
        sender.sendMessage(component);
    }
}
