// Stand-in for Bukkit's JavaPlugin: a plug-in's main class, set up from its plugin.yml by the stand-in server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {

    private final File dataFolder;
    private final Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        StandInServer server = StandInServer.current();
        String name = (String) server.getDescription().get("name");
        this.dataFolder = new File(server.getPluginsFolder(), name);
        this.logger = Logger.getLogger(name);
        Map<?, ?> declared = (Map<?, ?>) server.getDescription().get("commands");
        if (declared == null) return;
        for (Map.Entry<?, ?> command : declared.entrySet()) {
            Object usage = ((Map<?, ?>) command.getValue()).get("usage");
            // A command with no usage gets the text null; Bukkit's default usage is a slash and
            // the command name.
            commands.put((String) command.getKey(), new PluginCommand(this, String.valueOf(usage)));
        }
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public Logger getLogger() {
        return logger;
    }

    /** Null for a command that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** Copies the jar's config.yml into the data folder when the folder has none. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml to " + file, e);
        }
    }

    /** The data folder's config.yml, or the jar's while the folder has none. */
    public FileConfiguration getConfig() {
        if (config != null) return config;
        File file = new File(dataFolder, "config.yml");
        // Unlike Bukkit, the jar's config.yml is not attached as defaults, so keys missing from
        // the folder's file read as false, 0 or null.
        try (InputStream in = file.exists() ? new FileInputStream(file) : getClass().getResourceAsStream("/config.yml")) {
            config = new FileConfiguration(in);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        return config;
    }
}
