// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {
    public InvalidPluginException(String message) { super(message); }
    public InvalidPluginException(String message, Throwable cause) { super(message, cause); }
    public InvalidPluginException(Throwable cause) { super(cause); }
}
