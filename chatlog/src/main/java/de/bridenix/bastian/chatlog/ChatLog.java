/*
 * Plugin entry point: enabling writes the default config if absent and starts the Metrics helper.
 * Only when the config flag database.mysql.done is true does it create the StorageManager and
 * register the chat and join listeners and the chatlog command handlers. Other classes reach
 * shared state through the static instance and getStorageManager.
 */
package de.bridenix.bastian.chatlog;

import de.bridenix.bastian.chatlog.commands.ChatLogCommand;
import de.bridenix.bastian.chatlog.commands.ChatLogTabCompleter;
import de.bridenix.bastian.chatlog.listener.AsyncPlayerChatListener;
import de.bridenix.bastian.chatlog.listener.PlayerJoinListener;
import de.bridenix.bastian.chatlog.util.Metrics;
import de.bridenix.bastian.chatlog.util.StorageManager;

import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class ChatLog extends JavaPlugin {

    /**
     * Set at the start of onEnable and null before then, so getInstance callers rely on the plugin
     * having been enabled.
     */
    private static ChatLog instance;
    /**
     * Stays null when the setup flag is false, because onEnable returns first; the listeners that
     * read it are not registered in that case either.
     */
    private StorageManager storageManager;

    public static ChatLog getInstance() { return instance; }

    @Override
    public void onEnable() {
        instance = this;

        // Copies the bundled config.yml only when none exists yet, so the flag read below always
        // has a file behind it.
        this.saveDefaultConfig();

        // A failure to start Metrics is logged at INFO and does not stop enabling.
        try {
            Metrics metrics = new Metrics(this);
            metrics.start();
        } catch (IOException e) {
            this.getLogger().log(Level.INFO, "Failed to submit stats to metrics :(");
        }

        // A missing key reads as false, so a freshly copied config takes the warning path.
        if (!this.getConfig().getBoolean("database.mysql.done")) {
            this.getLogger().log(Level.WARNING, "\n**********************************************" +
                    "\n** If this is the first time you start the plugin please" +
                    "\n** open the config.yml file and configurate the MySQL database." +
                    "\n** After configurating set 'done' to 'true' and restart your server." +
                    "\n** If you already configurated the database you forgot to set 'done' to 'true'." +
                    "\n**********************************************");
            // The plugin stays enabled but has no storage, listeners or command handlers.
            return;
        }

        // Created before the listeners are registered, since both listeners call getStorageManager
        // on every event.
        this.storageManager = new StorageManager();
        this.regListener();
        this.regCommands();

        super.onEnable();
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }

    public StorageManager getStorageManager() {
        return this.storageManager;
    }

    private void regListener() {
        Bukkit.getPluginManager().registerEvents(new AsyncPlayerChatListener(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(), this);
    }

    private void regCommands() {
        this.getCommand("chatlog").setExecutor(new ChatLogCommand());
        this.getCommand("chatlog").setTabCompleter(new ChatLogTabCompleter());
    }
}
