// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) { this.owningPlugin = owningPlugin; this.value = value; }

    public Object value() { return value; }

    /**
     * Here true gives 1 and "2.5" gives 2; Bukkit's asInt gives 0 for both.
     */
    public int asInt() {
        if (value instanceof Number n) return n.intValue();
        try { return value instanceof String s ? (int) Double.parseDouble(s) : asBoolean() ? 1 : 0; } catch (NumberFormatException e) { return 0; }
    }

    public boolean asBoolean() { return value instanceof Boolean b ? b : value instanceof Number n ? n.intValue() != 0 : value instanceof String s && Boolean.parseBoolean(s); }
    public String asString() { return value == null ? "" : value.toString(); }
    public Plugin getOwningPlugin() { return owningPlugin; }
}
