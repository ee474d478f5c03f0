// Stand-in for the PlaceholderAPI 2.11 API (not the real plugin): only the members ValoCraft or the stand-in calls.
package me.clip.placeholderapi;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Registered expansions and the replacement of %identifier_params% placeholders. */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_ ]+)_([^%]*)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new LinkedHashMap<>();

    private PlaceholderAPI() { }

    public static String setPlaceholders(Player player, String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) return null;
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion exp;
            synchronized (EXPANSIONS) {
                exp = EXPANSIONS.get(m.group(1).toLowerCase(Locale.ROOT));
            }
            String value = exp == null ? null : exp.onRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(out);
        return out.toString();
    }

    public static boolean isRegistered(String identifier) {
        synchronized (EXPANSIONS) {
            return EXPANSIONS.containsKey(identifier.toLowerCase(Locale.ROOT));
        }
    }

    public static Set<String> getRegisteredIdentifiers() {
        synchronized (EXPANSIONS) {
            return Set.copyOf(EXPANSIONS.keySet());
        }
    }

    /** Registers the expansion under its identifier, in place of any expansion registered there before. */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        synchronized (EXPANSIONS) {
            EXPANSIONS.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
            return true;
        }
    }

    public static boolean unregisterExpansion(PlaceholderExpansion expansion) {
        synchronized (EXPANSIONS) {
            return EXPANSIONS.remove(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
        }
    }

    /** Stand-in only: forgets every expansion when the server stops, so that a new server starts clean. */
    public static void unregisterAll() {
        synchronized (EXPANSIONS) {
            EXPANSIONS.clear();
        }
    }
}
