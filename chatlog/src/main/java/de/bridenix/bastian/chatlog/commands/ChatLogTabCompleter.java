/*
 * Completes only the first argument of /chatlog from ChatLogCommand.SUBCOMMANDS, in that map's
 * order.
 */
package de.bridenix.bastian.chatlog.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class ChatLogTabCompleter implements TabCompleter {

    /**
     * Completes the first argument with the subcommands that start with what is typed.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Later arguments, such as player names or ids, get an empty list.
        if (args.length != 1) return completions;
        for (String subcommand : ChatLogCommand.SUBCOMMANDS.keySet()) {
            // The typed text is lower-cased, so "RE" and "re" both give report, reports and
            // reopen.
            if (subcommand.startsWith(args[0].toLowerCase())) completions.add(subcommand);
        }
        return completions;
    }
}

