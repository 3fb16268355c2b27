// Paper API stand-in.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private String name;
    private URL source;
    private Path dataFolder;
    private FileConfiguration config;

    // Called by the server with the plugin.yml at source.
    public final void init(Server server, Map<String, Object> description, URL source, Path pluginsFolder) {
        this.server = server;
        this.name = (String) description.get("name");
        this.source = source;
        this.dataFolder = pluginsFolder.resolve(this.name);
        for (Object command : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()) {
            this.commands.put((String) command, new PluginCommand());
        }
    }

    public void onEnable() {
    }

    public String getName() {
        return this.name;
    }

    public Server getServer() {
        return this.server;
    }

    public Logger getLogger() {
        return Logger.getLogger(this.name);
    }

    public PluginCommand getCommand(String name) {
        return this.commands.get(name);
    }

    public void saveDefaultConfig() {
        try {
            if (!Files.exists(this.dataFolder.resolve("config.yml"))) {
                Files.createDirectories(this.dataFolder);
                Files.copy(new URL(this.source, "config.yml").openStream(), this.dataFolder.resolve("config.yml"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (this.config == null) {
            reloadConfig();
        }
        return this.config;
    }

    /**
     * Reads only the data folder's file and throws if it is missing; Bukkit then gives an empty
     * config and also sets the jar's config.yml as defaults.
     */
    public void reloadConfig() {
        try {
            this.config = new FileConfiguration(new Yaml().load(Files.readString(this.dataFolder.resolve("config.yml"))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
