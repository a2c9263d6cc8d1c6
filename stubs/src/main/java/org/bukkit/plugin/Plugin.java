// Stand-in for Bukkit's Plugin.
package org.bukkit.plugin;

public interface Plugin {

    boolean isEnabled();

    /** Runs onEnable or onDisable when the state changes. */
    void setEnabled(boolean enabled);
}
