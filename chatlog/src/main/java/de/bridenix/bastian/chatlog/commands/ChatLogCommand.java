/*
 * Runs the /chatlog command. onCommand maps a missing or unknown first argument to help, checks
 * the permission listed for the subcommand in SUBCOMMANDS, and then hands off to run. run parses
 * the arguments and starts StorageManager and AsyncUUIDFetcher calls, and their Answer callbacks
 * send the replies. A false from run, which happens before any call is started, makes onCommand
 * send the usage line instead. Every paged subcommand turns page n into offset (n-1)*PAGE_SIZE
 * with limit PAGE_SIZE. SUBCOMMANDS is also read by ChatLogTabCompleter.
 */
package de.bridenix.bastian.chatlog.commands;

import com.google.common.util.concurrent.FutureCallback;

import de.bridenix.bastian.chatlog.ChatLog;
import de.bridenix.bastian.chatlog.util.AsyncUUIDFetcher;
import de.bridenix.bastian.chatlog.util.FullDatabaseEntry;
import de.bridenix.bastian.chatlog.util.ReportEntry;
import de.bridenix.bastian.chatlog.util.StorageManager;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChatLogCommand implements CommandExecutor {

    /**
     * ChatColor.GOLD's toString supplies the colour code, so every reply begins with a gold
     * "[EasyChatLog] ".
     */
    private static final String PREFIX = ChatColor.GOLD + "[EasyChatLog] ";
    /**
     * Page n starts at row (n-1)*10, so page 2 asks for offset 10 and limit 10, which covers rows
     * 11 to 20.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Each subcommand with its arguments and the permission it needs; help needs none.
     */
    static final Map<String, String[]> SUBCOMMANDS = new LinkedHashMap<>();

    static {
        // Index 0 is the usage text printed after the subcommand's name, and index 1 is the
        // permission. A null permission makes onCommand skip the check. The LinkedHashMap keeps
        // this insertion order for the help list and for tab completion.
        SUBCOMMANDS.put("help", new String[] {"", null});
        SUBCOMMANDS.put("player", new String[] {"<name> [page]", "chatlog.read"});
        SUBCOMMANDS.put("search", new String[] {"<pattern> [page]", "chatlog.read"});
        SUBCOMMANDS.put("time", new String[] {"<dd.MM.yyyy-HH:mm> <dd.MM.yyyy-HH:mm> [page]", "chatlog.read"});
        SUBCOMMANDS.put("message", new String[] {"<id>", "chatlog.read"});
        SUBCOMMANDS.put("delete", new String[] {"<id>", "chatlog.delete"});
        SUBCOMMANDS.put("report", new String[] {"<player> [id]", "chatlog.report"});
        SUBCOMMANDS.put("reports", new String[] {"[page]", "chatlog.seereports"});
        SUBCOMMANDS.put("close", new String[] {"<id>", "chatlog.seereports"});
        SUBCOMMANDS.put("reopen", new String[] {"<id>", "chatlog.seereports"});
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lower-casing lets "PLAYER" match. Anything that is not a key, including no argument at
        // all, shows the help list instead of an error.
        String subcommand = args.length == 0 || !SUBCOMMANDS.containsKey(args[0].toLowerCase()) ? "help" : args[0].toLowerCase();
        String[] usage = SUBCOMMANDS.get(subcommand);
        // The permission is checked before run, so a sender without it never has arguments parsed
        // or storage queried.
        if (usage[1] != null && !sender.hasPermission(usage[1])) {
            sender.sendMessage(PREFIX + ChatColor.RED + "You don't have permission to do that!");
        } else if (!run(sender, subcommand, args)) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Usage: /chatlog " + subcommand + " " + usage[0]);
        }
        // Always true, because the plug-in sends its own usage line. In Bukkit a false would also
        // send the usage from plugin.yml.
        return true;
    }

    /**
     * Starts the subcommand; the results are sent by the callbacks on the main thread. Returns
     * false on wrong input, before anything runs.
     */
    private boolean run(final CommandSender sender, String subcommand, final String[] args) {
        final StorageManager storage = ChatLog.getInstance().getStorageManager();
        switch (subcommand) {
            case "player": {
                // number gives 1 when no page is typed, so "player Alice" means page 1. The
                // separate length check is needed because a missing name still yields page 1.
                final int page = number(args, 2);
                if (args.length < 2 || page < 1) return false;
                // The name is turned into a UUID asynchronously, and the page query only starts in
                // that callback. page is final so the anonymous class can capture it.
                AsyncUUIDFetcher.getUUID(args[1], new Answer<UUID>(sender) {
                    @Override
                    public void onSuccess(UUID uuid) {
                        storage.getLastMessagesOf(uuid, (page - 1) * PAGE_SIZE, PAGE_SIZE, new Messages(sender));
                    }
                });
                return true;
            }
            case "search": {
                int page = number(args, 2);
                if (args.length < 2 || page < 1) return false;
                // The pattern goes to storage unchanged. The test shows "hello%" matching both
                // messages that start with "hello".
                storage.getSearch(args[1], (page - 1) * PAGE_SIZE, PAGE_SIZE, new Messages(sender));
                return true;
            }
            case "time": {
                // The page is the third argument here, because the two dates come first.
                int page = number(args, 3);
                Date from = date(args, 1);
                Date to = date(args, 2);
                // date gives null for a missing argument, so this check also covers too few
                // arguments.
                if (from == null || to == null || page < 1) return false;
                storage.getMessagesFromTo(from, to, (page - 1) * PAGE_SIZE, PAGE_SIZE, new Messages(sender));
                return true;
            }
            case "message": {
                // A missing id gives 1 from number, which is why the length is checked as well.
                // Both "0" and "abc" give 0.
                int id = number(args, 1);
                if (args.length < 2 || id < 1) return false;
                storage.getMessageById(id, new Answer<FullDatabaseEntry>(sender) {
                    @Override
                    public void onSuccess(FullDatabaseEntry entry) {
                        // A null entry means no row has that id.
                        sender.sendMessage(entry == null ? PREFIX + ChatColor.RED + "There is no message with that id!" : format(entry));
                    }
                });
                return true;
            }
            case "delete": {
                int id = number(args, 1);
                if (args.length < 2 || id < 1) return false;
                // deleteMessage takes no callback, so the confirmation follows at once and does
                // not depend on what storage does.
                storage.deleteMessage(id);
                sender.sendMessage(PREFIX + ChatColor.GREEN + "Message #" + id + " deleted!");
                return true;
            }
            case "report":
                return report(sender, args, storage);
            case "reports": {
                int page = number(args, 1);
                // No length check is needed, because a missing page gives 1.
                if (page < 1) return false;
                storage.getAllOpenReports((page - 1) * PAGE_SIZE, PAGE_SIZE, new Answer<List<ReportEntry>>(sender) {
                    @Override
                    public void onSuccess(List<ReportEntry> reports) {
                        if (reports.isEmpty()) sender.sendMessage(PREFIX + ChatColor.RED + "There are no open reports!");
                        // The names come back in any order, so the lines are sent once all are
                        // known, in the page's order.
                        final String[] lines = new String[reports.size()];
                        // The countdown sits in a one-element array so the anonymous callbacks can
                        // change it. With three reports it goes 3, 2, 1, 0, and only the callback
                        // that reaches 0 sends the lines. An empty list starts no lookups, so only
                        // the message above is sent.
                        final int[] missing = {reports.size()};
                        for (int i = 0; i < reports.size(); i++) {
                            final int index = i;
                            final ReportEntry report = reports.get(i);
                            AsyncUUIDFetcher.getName(report.getReporterUUID(), new Answer<String>(sender) {
                                @Override
                                public void onSuccess(String name) {
                                    // A UUID with no known name is shown as the raw UUID.
                                    lines[index] = PREFIX + ChatColor.GREEN + "Message #" + report.getMessageId() + " reported by " + (name == null ? report.getReporterUUID() : name);
                                    // Callbacks that are not the last one return here with their
                                    // line stored.
                                    if (--missing[0] > 0) return;
                                    for (String line : lines) sender.sendMessage(line);
                                }
                            });
                        }
                    }
                });
                return true;
            }
            case "close":
            case "reopen": {
                final int id = number(args, 1);
                if (args.length < 2 || id < 1) return false;
                // close and reopen share this code; the flag is true for close and false for
                // reopen.
                final boolean closed = subcommand.equals("close");
                // The report is looked up first so that an unknown id gets a message rather than a
                // silent update.
                storage.getReportById(id, new Answer<ReportEntry>(sender) {
                    @Override
                    public void onSuccess(ReportEntry report) {
                        if (report == null) {
                            sender.sendMessage(PREFIX + ChatColor.RED + "There is no report of message #" + id + "!");
                            return;
                        }
                        storage.closeReport(id, closed);
                        sender.sendMessage(PREFIX + ChatColor.GREEN + "The report of message #" + id + (closed ? " is closed." : " is open again."));
                    }
                });
                return true;
            }
            default:
                // Help lists every subcommand in the map's insertion order, each with its usage.
                for (Map.Entry<String, String[]> entry : SUBCOMMANDS.entrySet()) {
                    sender.sendMessage(PREFIX + ChatColor.GREEN + "/chatlog " + entry.getKey() + " " + entry.getValue()[0]);
                }
                return true;
        }
    }

    /**
     * Without an id it lists the player's reportable messages; with one it reports that message,
     * if it is among them.
     */
    private boolean report(final CommandSender sender, String[] args, final StorageManager storage) {
        // The id is the third argument. If it is absent, number gives 1 and the list branch below
        // ignores it. "report Alice 0" fails here with the usage line.
        final int id = number(args, 2);
        if (args.length < 2 || id < 1) return false;
        // Listing is open to the console, but filing a report needs a player's UUID as the
        // reporter.
        if (args.length > 2 && !(sender instanceof Player)) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Only players can report messages!");
            return true;
        }
        AsyncUUIDFetcher.getUUID(args[1], new Answer<UUID>(sender) {
            @Override
            public void onSuccess(UUID uuid) {
                if (args.length == 2) {
                    // With only a name given, the first page of the player's reportable messages
                    // is shown.
                    storage.getReportableMessages(uuid, 0, PAGE_SIZE, new Messages(sender));
                    return;
                }
                // All of the player's reportable messages are fetched, and the id must be among
                // them. A message that storage does not list for this player, such as an old one
                // or another player's, is refused.
                storage.getReportableMessages(uuid, 0, Integer.MAX_VALUE, new Answer<List<FullDatabaseEntry>>(sender) {
                    @Override
                    public void onSuccess(List<FullDatabaseEntry> entries) {
                        for (FullDatabaseEntry entry : entries) {
                            if (entry.getId() == id) {
                                // The check at the top guarantees that sender is a Player whenever
                                // an id was given.
                                storage.addReport(((Player) sender).getUniqueId(), id);
                                sender.sendMessage(PREFIX + ChatColor.GREEN + "Message #" + id + " is reported.");
                                return;
                            }
                        }
                        sender.sendMessage(PREFIX + ChatColor.RED + "Message #" + id + " can't be reported!");
                    }
                });
            }
        });
        return true;
    }

    /**
     * The positive number at args[index], 1 where there is none, and 0 where it is not a positive
     * number.
     */
    private static int number(String[] args, int index) {
        // A missing argument counts as 1, so optional pages default to the first.
        if (args.length <= index) return 1;
        try {
            // A negative number is raised to 0. Text that is not a number, or that overflows an
            // int such as "99999999999", throws and also gives 0.
            return Math.max(Integer.parseInt(args[index]), 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The date at args[index], or null where there is none or it is not in the form
     * dd.MM.yyyy-HH:mm.
     */
    private static Date date(String[] args, int index) {
        if (args.length <= index) return null;
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy-HH:mm");
        // Non-lenient parsing rejects impossible values such as "32.01.2020-12:00" instead of
        // rolling them into the next month.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(args[index], position);
        // parse with a ParsePosition returns null on failure instead of throwing. The index check
        // rejects trailing text: "01.05.2020-12:00x" stops at 16 of 17 characters and gives null.
        return position.getIndex() == args[index].length() ? date : null;
    }

    private static String format(FullDatabaseEntry entry) {
        // The millisecond time is formatted in the JVM's default time zone, with seconds.
        String time = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss").format(new Date(entry.getTime()));
        // This gives lines such as "§6#3 §a[01.05.2020-12:00:00] Alice: old news".
        return ChatColor.GOLD + "#" + entry.getId() + " " + ChatColor.GREEN + "[" + time + "] " + entry.getName() + ": " + entry.getMessage();
    }

    /**
     * A callback that tells the sender when the database could not be read.
     */
    private abstract static class Answer<T> implements FutureCallback<T> {

        /**
         * Kept for the subclasses' onSuccess methods, which reply to the same sender.
         */
        protected final CommandSender sender;

        Answer(CommandSender sender) {
            this.sender = sender;
        }

        @Override
        public void onFailure(Throwable t) {
            // Each failure is printed to standard error and the sender is told. onSuccess is left
            // to each subclass.
            t.printStackTrace();
            this.sender.sendMessage(PREFIX + ChatColor.RED + "Could not read the database!");
        }
    }

    /**
     * Sends a page of messages, a line each, or says that none were found.
     */
    private static class Messages extends Answer<List<FullDatabaseEntry>> {

        Messages(CommandSender sender) {
            super(sender);
        }

        @Override
        public void onSuccess(List<FullDatabaseEntry> entries) {
            // An empty list gets a single notice, and the loop then sends nothing.
            if (entries.isEmpty()) this.sender.sendMessage(PREFIX + ChatColor.RED + "No messages found!");
            for (FullDatabaseEntry entry : entries) this.sender.sendMessage(format(entry));
        }
    }
}
