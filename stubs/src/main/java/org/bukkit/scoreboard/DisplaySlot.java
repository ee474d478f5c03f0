// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.scoreboard;

public enum DisplaySlot { SIDEBAR }
