// Paper API stand-in.
package org.bukkit.configuration.file;

import java.util.List;
import java.util.Map;

/**
 * Holds only the parsed YAML tree; Bukkit's also keeps defaults and can set and save values.
 */
public class FileConfiguration {

    private final Object values;

    public FileConfiguration(Object values) {
        this.values = values;
    }

    private Object get(String path) {
        Object value = this.values;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
