// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.event;

/**
 * Each event class keeps one in a static field (getHandlerList / getHandlers). The stand-in's plugin manager
 * keeps the registered handlers itself and matches them by the event's class hierarchy.
 */
public class HandlerList {
    public HandlerList() { }
}
