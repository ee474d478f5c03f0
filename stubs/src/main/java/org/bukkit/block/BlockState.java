// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.block;

/** The block as it was before a change (here only carried by BlockPlaceEvent). */
public interface BlockState { }
