// Stand-in for the PlaceholderAPI 2.11 API (not the real plugin): only the members ValoCraft or the stand-in calls.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderHook {
    /** Answers %identifier_params%; by default asks onPlaceholderRequest with the online player (or null). */
    public String onRequest(OfflinePlayer player, String params) {
        if (player != null && player.isOnline()) return onPlaceholderRequest(player.getPlayer(), params);
        return onPlaceholderRequest(null, params);
    }

    @Deprecated
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }
}
