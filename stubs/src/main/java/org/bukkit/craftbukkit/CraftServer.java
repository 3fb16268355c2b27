// Stand-in for the Paper server, run from a console.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.RayTraceResult;
import org.yaml.snakeyaml.Yaml;

// Also the console, which has every permission.
public final class CraftServer implements Server, PluginManager, CommandSender {

    // Names ignore case, as getOfflinePlayerIfCached does.
    private final Map<String, CraftPlayer> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, JavaPlugin> plugins = new TreeMap<>();

    public CraftServer(Path playersFile) throws Exception {
        new Yaml().<Map<String, Map<String, Object>>>load(Files.readString(playersFile))
                .forEach((name, entry) -> this.players.put(name, new CraftPlayer(name, entry)));
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(Path.of(args[0]));
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        server.load(Path.of("plugins"), Arrays.stream(jars).map(File::toPath).toList());
        new BufferedReader(new InputStreamReader(System.in)).lines().forEach(server::handle);
    }

    // One class loader over all lets a plug-in use another's classes.
    public void load(Path folder, List<Path> sources) throws Exception {
        URL[] urls = new URL[sources.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = sources.get(i).toUri().toURL();
        }
        URLClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
        for (URL source : Collections.list(loader.findResources("plugin.yml"))) {
            Map<String, Object> description = new Yaml().load(source.openStream());
            JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
            plugin.init(this, description, source, folder);
            this.plugins.put(plugin.getName(), plugin);
        }
        // An exception from onEnable ends the whole load here; Bukkit logs it and disables only
        // that plug-in.
        List.copyOf(this.plugins.values()).forEach(JavaPlugin::onEnable);
    }

    // Runs "<sender> /<command> [args...]"; after "tab ", prints its completions.
    public void handle(String line) {
        boolean tab = line.startsWith("tab ");
        // A trailing space leaves an empty argument, as a client's tab key does.
        String[] words = (tab ? line.substring(4) : line).split(" ", tab ? -1 : 0);
        CommandSender sender = words[0].equals("console") ? this : getPlayerExact(words[0]);
        String label = words.length > 1 ? words[1].replaceFirst("^/", "") : "";
        PluginCommand command = null;
        for (JavaPlugin plugin : this.plugins.values()) {
            command = command == null ? plugin.getCommand(label) : command;
        }
        if (sender == null || command == null) {
            System.out.println("Unknown sender or command: " + line);
            return;
        }
        String[] args = Arrays.copyOfRange(words, 2, words.length);
        if (tab) {
            // Uses only the command's own completer; Bukkit falls back to matching online player
            // names when none is set or it returns null.
            System.out.println(String.join(", ", command.getTabCompleter().onTabComplete(sender, command, label, args)));
        } else {
            // Calls the executor directly, so a permission or usage from plugin.yml is never
            // checked or shown; Bukkit checks the permission first and prints the usage when
            // onCommand returns false.
            command.getExecutor().onCommand(sender, command, label, args);
        }
    }

    private static void print(String sender, Component message) {
        System.out.println("[" + sender + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public boolean hasPermission(String name) {
        return true;
    }

    public void sendMessage(Component message) {
        print("console", message);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return this.players.values().stream().filter(CraftPlayer::isOnline).toList();
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return this.players.values().toArray(OfflinePlayer[]::new);
    }

    public Player getPlayerExact(String name) {
        CraftPlayer player = this.players.get(name);
        // Here the case must match too; Bukkit's getPlayerExact ignores case.
        return player != null && player.name.equals(name) && player.isOnline() ? player : null;
    }

    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return this.players.get(name);
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public boolean isPluginEnabled(String name) {
        // True for any loaded plug-in, even before its onEnable has run; Bukkit answers true only
        // once it is enabled.
        return this.plugins.containsKey(name);
    }

    public void disablePlugin(Plugin plugin) {
        // Removes the plug-in without calling onDisable; Bukkit calls onDisable and keeps it
        // listed as disabled.
        this.plugins.remove(plugin.getName());
    }

    private record CraftPlayer(String name, Map<String, Object> entry) implements Player {

        private Number number(String key) {
            return (Number) this.entry.getOrDefault(key, 0);
        }

        private long time(String key) {
            return this.entry.get(key) instanceof Date date ? date.getTime() : 0L;
        }

        public String getName() {
            return this.name;
        }

        // As an offline-mode server makes it.
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + this.name).getBytes());
        }

        public boolean isOnline() {
            return Boolean.TRUE.equals(this.entry.get("online"));
        }

        public Player getPlayer() {
            return isOnline() ? this : null;
        }

        public boolean hasPlayedBefore() {
            return this.entry.containsKey("first-played");
        }

        public long getFirstPlayed() {
            return time("first-played");
        }

        public long getLastPlayed() {
            return time("last-played");
        }

        public boolean hasPermission(String name) {
            return ((List<?>) this.entry.getOrDefault("permissions", List.of())).contains(name);
        }

        public void sendMessage(Component message) {
            print(this.name, message);
        }

        public World getWorld() {
            return () -> (String) this.entry.getOrDefault("world", "world");
        }

        public int getLevel() {
            return number("level").intValue();
        }

        public double getHealth() {
            return number("health").doubleValue();
        }

        public int getPing() {
            return number("ping").intValue();
        }

        public GameMode getGameMode() {
            return GameMode.valueOf((String) this.entry.getOrDefault("gamemode", "SURVIVAL"));
        }

        public RayTraceResult rayTraceEntities(int maxDistance, boolean ignoreBlocks) {
            Player target = Bukkit.getPlayerExact(String.valueOf(this.entry.get("looking-at")));
            boolean blocked = Boolean.TRUE.equals(this.entry.get("blocked")) && !ignoreBlocks;
            return target == null || blocked || number("distance").doubleValue() > maxDistance ? null : new RayTraceResult(target);
        }
    }
}
