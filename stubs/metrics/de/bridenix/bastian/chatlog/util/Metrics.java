// Stand-in for the usage-statistics client that the plug-in carries: its server can't be reached, so it sends nothing.
package de.bridenix.bastian.chatlog.util;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {

    public Metrics(Plugin plugin) throws IOException {}

    public void start() {}
}
