/*
 * Drives scripted players through the weapon shop, the shop chest during a match, the ability menu
 * and the skin shop, and checks the resource pack line sent on join. Each test feeds commands to
 * run and reads back chat and look lines. Before each click, slotOf finds the item's slot in the
 * latest printed view. Prices are checked through the balance that /vc credits prints after each
 * purchase.
 */
package fr.telsania.valocraft.shop;

import fr.telsania.valocraft.StandinTest;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** The shops and menus as a player opens them: /vc shop, the SHOP chest, /abilities, /vc skins, resource pack. */
class ShopTest extends StandinTest {

    /** Slot of the item named so in the open view printed by `look`. */
    private static int slotOf(List<String> out, String name) {
        // Keeps only the last view line, so after several looks the newest menu is searched; if no
        // view was printed, orElseThrow fails the test.
        String view = out.stream().filter(l -> l.startsWith("[look] view")).reduce((a, b) -> b).orElseThrow();
        // Matches slot digits, a colon, a word and the quoted name; the name is quoted so its
        // characters match literally. For example, a segment 12:STICK "Shorty" gives 12.
        Matcher m = Pattern.compile("(\\d+):\\w+ \"" + Pattern.quote(name) + "\"").matcher(view);
        assertTrue(m.find(), view);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void weaponShopBuysAndRefuses() {
        // 800 credits: Shorty (300) is bought, then Sheriff (800) is too dear
        List<String> out = run("join Alice", "Alice /vc shop", "look Alice");
        // Both slots come from the one view printed before any click.
        int shorty = slotOf(out, "Shorty"), sheriff = slotOf(out, "Sheriff");
        out = run("click Alice " + shorty, "Alice /vc credits", "click Alice " + sheriff, "look Alice");
        // 800 − 300 leaves 500, short of Sheriff's 800, which is why the refusal asserted next
        // appears.
        assertTrue(has(out, "[Alice] 💰 Credits : 500"), out::toString);
        assertTrue(has(out, "[Alice] Not enough credits !"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[look] hotbar") && l.contains("\"Shorty\"")));
    }

    @Test
    void shopChestInBuyPhase() {
        List<String> out = run("join Alice op", "join Bob",
                "Alice /vc arena create a", "Alice /vc arena setattaquespawn a", "Alice /vc arena setdefensespawn a",
                "Alice /vc start a", "Alice /vc agent jett", "Bob /vc agent omen", "Alice /vc start a",
                "hold Alice 4", "use Alice", "look Alice");
        assertTrue(has(out, "[look] view \"ValoCraft Shop\""), out::toString);
        // An ability is "Unavailable during buy": its price must not be taken
        out = run("click Alice " + slotOf(out, "ABILITY C"), "Alice /vc credits");
        assertTrue(has(out, "[Alice] 💰 Credits : 800"), out::toString);
        // Uses the held item again and prints a new view, from which slotOf takes Shorty's slot.
        out = run("use Alice", "look Alice");
        out = run("click Alice " + slotOf(out, "Shorty"), "Alice /vc credits");
        assertTrue(has(out, "[Alice] ✅ Weapon bought: Shorty"), out::toString);
        assertTrue(has(out, "[Alice] 💰 Credits : 500"));
    }

    @Test
    void abilityMenuBuysThenEquips() {
        List<String> out = run("join Alice", "Alice /abilities", "look Alice");
        out = run("click Alice " + slotOf(out, "ABILITY X"), "Alice /vc credits");
        assertTrue(has(out, "[Alice] ✅ Ability ABILITY X bought!"), out::toString);
        // 400 left from the 800 a new player holds means the ability cost 400.
        assertTrue(has(out, "[Alice] 💰 Credits : 400"));
        // Now owned: shown from slot 27, a click equips it
        out = run("Alice /abilities", "click Alice 27", "Alice /vc credits");
        assertTrue(has(out, "[Alice] ✅ Ability ABILITY X equipped!"), out::toString);
        // Still 400, so equipping an owned ability costs nothing.
        assertTrue(has(out, "[Alice] 💰 Credits : 400"));
    }

    @Test
    void skinShopEquips() {
        // 800 credits: Radiant Jett (1500) is refused, Reyna (500) is paid once, then equipped again for free
        List<String> out = run("join Alice", "Alice /vc skins", "look Alice");
        out = run("click Alice " + slotOf(out, "Radiant Jett"), "click Alice " + slotOf(out, "Reyna"),
                "Alice /vc skins", "click Alice " + slotOf(out, "Reyna"), "Alice /vc credits");
        assertTrue(has(out, "[Alice] ❌ Not enough credits ! Cost: 1500 credits"), out::toString);
        assertFalse(has(out, "Skin applied: Radiant Jett"), out::toString);
        assertEquals(2, out.stream().filter(l -> l.contains("[Alice] ✅ Skin applied: Reyna")).count(), out::toString);
        // 800 − 500 = 300: only the first Reyna click was charged.
        assertTrue(has(out, "[Alice] 💰 Credits : 300"), out::toString);
    }

    @Test
    void resourcePackOnlyWhenConfigured() throws Exception {
        assertFalse(has(run("join Alice"), "[Alice resourcepack]"));
        File cfg = new File(root, "plugins/ValoCraft/config.yml");
        // Only a literal empty url entry is replaced; if the default file reads otherwise, the
        // pack line asserted below never appears.
        Files.writeString(cfg.toPath(), Files.readString(cfg.toPath())
                .replace("url: \"\"", "url: \"https://example.com/vc.zip\""));
        // Restarts so that the next join runs on a server started after the file was edited.
        restart();
        assertTrue(has(run("join Alice"), "[Alice resourcepack] https://example.com/vc.zip"));
    }
}
