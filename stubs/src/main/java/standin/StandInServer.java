// Stand-in for a Bukkit server: it loads the plug-in that plugin.yml names, enables it and reads console lines.
// It is no Minecraft server; players are only names with permissions, who join, chat and type commands.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

    private static volatile StandInServer current;

    private final File pluginsFolder;
    private final PrintStream out;
    private final Map<String, Object> description;
    private final Set<String> defaultPermissions = new HashSet<>();
    private final ExecutorService mainThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler(mainThread);
    private final Map<String, Player> online = new ConcurrentHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private JavaPlugin plugin;

    /** Reads the plugin.yml on the class path; the plug-in's data folder goes into pluginsFolder. */
    public StandInServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        InputStream pluginYml = getClass().getClassLoader().getResourceAsStream("plugin.yml");
        this.description = new Yaml().load(pluginYml);
        Map<?, ?> permissions = (Map<?, ?>) description.get("permissions");
        if (permissions != null) {
            for (Map.Entry<?, ?> permission : permissions.entrySet()) {
                // Only a YAML boolean true counts here, and a granted permission brings none of
                // its children, unlike Bukkit.
                if (Boolean.TRUE.equals(((Map<?, ?>) permission.getValue()).get("default"))) defaultPermissions.add((String) permission.getKey());
            }
        }
        current = this;
    }

    public static StandInServer current() {
        return current;
    }

    public Map<String, Object> getDescription() {
        return description;
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Every name has its offline-mode UUID, as on a server in offline mode. */
    public OfflinePlayer getOfflinePlayer(String name) {
        return new StandInPlayer(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name, new HashSet<>());
    }

    /** The name is null for a player never seen; players who joined stay known, as no one leaves. */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player player : online.values()) {
            if (player.getUniqueId().equals(uuid)) return player;
        }
        return new StandInPlayer(uuid, null, new HashSet<>());
    }

    /** Creates the plug-in's main class and enables it, on the main thread; an error disables it again. */
    public Future<?> start() {
        return mainThread.submit(() -> {
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            Logger logger = plugin.getLogger();
            logger.setUseParentHandlers(false);
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    out.println("[" + record.getLevel() + "] [" + description.get("name") + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
                }

                @Override
                public void flush() {}

                @Override
                public void close() {}
            });
            try {
                plugin.setEnabled(true);
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Error occurred while enabling", e);
                pluginManager.disablePlugin(plugin);
            }
            return null;
        });
    }

    /** Handles one console line on the main thread. */
    public Future<?> console(String line) {
        return mainThread.submit(() -> {
            try {
                handle(line);
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        });
    }

    private void handle(String line) {
        String[] words = line.trim().split(" +", 3);
        switch (words[0]) {
            case "":
                break;
            case "join":
                String[] names = line.trim().split(" +");
                Player player = new StandInPlayer(getOfflinePlayer(names[1]).getUniqueId(), names[1], new HashSet<>(Arrays.asList(names).subList(2, names.length)));
                online.put(player.getName(), player);
                out.println(player.getName() + " joined the game");
                pluginManager.callEvent(new PlayerJoinEvent(player));
                break;
            case "chat":
                // Fired on the main thread here, whereas Bukkit fires player chat off the main
                // thread.
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player(words[1]), words[2]);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) out.println("<" + words[1] + "> " + words[2]);
                break;
            case "as":
                command(player(words[1]), words[2]);
                break;
            case "tab":
                String[] typed = words[2].split(" +", -1);
                PluginCommand command = plugin.getCommand(typed[0]);
                // With no completer this stub offers nothing, where Bukkit tries the executor if
                // it is a TabCompleter and then online player names.
                if (command != null) out.println(String.join(" ", command.tabComplete(player(words[1]), typed[0], Arrays.copyOfRange(typed, 1, typed.length))));
                break;
            case "stop":
                pluginManager.disablePlugin(plugin);
                break;
            default:
                command(console, line);
        }
    }

    private Player player(String name) {
        Player player = online.get(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void command(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        // No permission from plugin.yml is tested here or in the stub PluginCommand, and a
        // disabled plug-in gets the usage; Bukkit tests the permission first, throws for a
        // disabled plug-in and sends the usage with <command> replaced by the label.
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) sender.sendMessage("Unknown command: " + words[0]);
        else if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) sender.sendMessage(command.getUsage());
    }

    private class StandInPlayer implements Player {
        private final UUID uuid;
        private final String name;
        private final Set<String> permissions;

        StandInPlayer(UUID uuid, String name, Set<String> permissions) {
            this.uuid = uuid;
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission) || defaultPermissions.contains(permission);
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }
    }

    /** Starts the plug-in in ./plugins and reads console lines until "stop" or the end of input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"), System.out);
        server.start().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.console(line);
        }
        server.console("stop").get();
        System.exit(0);
    }
}
