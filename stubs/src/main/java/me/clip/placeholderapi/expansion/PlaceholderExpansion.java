// Stand-in for the PlaceholderAPI 2.11 API (not the real plugin): only the members ValoCraft or the stand-in calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderHook;

public abstract class PlaceholderExpansion extends PlaceholderHook {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public String getName() { return getIdentifier(); }
    public String getRequiredPlugin() { return null; }
    public boolean persist() { return false; }
    /**
     * Always true in this stub, while PlaceholderAPI's own class also checks that any required
     * plugin is loaded.
     */
    public boolean canRegister() { return true; }

    public boolean register() {
        return canRegister() && PlaceholderAPI.registerExpansion(this);
    }

    public boolean unregister() { return PlaceholderAPI.unregisterExpansion(this); }

    public boolean isRegistered() { return PlaceholderAPI.isRegistered(getIdentifier()); }
}
