// Stand-in for the Bukkit/Paper 1.21 API (not the real server): only the members ValoCraft or the stand-in calls.
package org.bukkit.permissions;

/** Who holds a permission when nothing else decides: everybody, nobody, operators, or non-operators. */
public enum PermissionDefault {
    TRUE("true"), FALSE("false"), OP("op", "isop", "operator", "admin"), NOT_OP("!op", "notop", "!operator", "notoperator");

    private final String[] names;

    PermissionDefault(String... names) { this.names = names; }

    public boolean getValue(boolean op) {
        return switch (this) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
            case NOT_OP -> !op;
        };
    }

    public static PermissionDefault getByName(String name) {
        String n = name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z!]", "");
        for (PermissionDefault d : values()) for (String s : d.names) if (s.equals(n)) return d;
        return null;
    }
}
