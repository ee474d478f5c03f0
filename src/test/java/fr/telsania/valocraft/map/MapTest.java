/*
 * Exercises the /map admin commands and what a played map does: barriers rise in the buy phase and
 * fall when the round starts or the match stops, safe zones stop damage, and one-way barriers
 * block a single side. playableMap builds a map "bind" from an admin's moves, and wallAfter reads
 * two barrier blocks after scripted lines. The admin is exempted from the anti-cheat first, so
 * these test moves cause no detections.
 */
package fr.telsania.valocraft.map;

import fr.telsania.valocraft.StandinTest;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** /map as an admin uses it, and what a played map does: barriers in the buy phase, safe zones. */
class MapTest extends StandinTest {

    /** Admin (whose test moves the anti-cheat leaves alone) and Bob online; map "bind" with spawns at the given x (z 0.5) and site A. */
    private void playableMap(String attackerX, String defenderX) {
        // Spawns and site A come from Admin's positions: attackers at attackerX, defenders at
        // defenderX, both at y 64 and z 0.5.
        run("join Admin op", "join Bob", "Admin /anticheat exempt Admin", "move Admin " + attackerX + " 64 0.5",
                "Admin /map create bind", "Admin /map setspawn bind attackers",
                "move Admin " + defenderX + " 64 0.5", "Admin /map setspawn bind defenders", "Admin /map setsite bind A");
    }

    @Test
    void commandsAndReload() {
        List<String> out = run("join Admin op", "Admin /map create bind", "Admin /map setspawn bind attackers",
                "move Admin 10.5 64 0.5", "Admin /map setspawn bind defenders", "Admin /map setsite bind A",
                "Admin /map setsafezone bind", "Admin /map pos1", "move Admin 10.5 66 2.5", "Admin /map pos2",
                "Admin /map addbarrier bind GLASS", "Admin /map reload", "Admin /map info bind");
        // After reload the map with both spawns and site A counts as active and playable.
        assertTrue(has(out, "Maps reloaded. 1 map(s) active."), out::toString);
        assertTrue(has(out, "Playable: Yes") && has(out, "Attacker spawns: 1") && has(out, "Defender spawns: 1"), out::toString);
        // Zones are named by kind and count, so site A and the first safe zone appear as site_a
        // and safe_1.
        assertTrue(has(out, "site_a [SPIKE_SITE_A]") && has(out, "safe_1 [SAFE_ZONE]"), out::toString);
        // A barrier made with addbarrier is listed as permanent and inactive while no match runs.
        assertTrue(has(out, "barrier_1 [GLASS_BARRIER] permanent inactive"), out::toString);

        out = run("Admin /map removebarrier bind barrier_1", "Admin /map clearspawns bind attackers", "Admin /map list",
                "Admin /map tp bind", "Admin /map delete bind", "Admin /map list");
        assertTrue(has(out, "Barrier barrier_1 removed."), out::toString);
        // Clearing attacker spawns leaves A:0 D:1, with two zones left after the barrier is
        // removed.
        assertTrue(has(out, "bind | world: world | spawns A:0 D:1 | zones:2 | barriers:0"), out::toString);
        assertTrue(has(out, "Teleported to 'bind'") && has(out, "Map 'bind' deleted.") && has(out, "No map configured"), out::toString);
    }

    @Test
    void reloadOfBrokenFileKeepsMaps() throws Exception {
        run("join Admin op", "Admin /map create bind", "Admin /map create haven");
        File file = new File(root, "plugins/ValoCraft/maps.yml");
        // Appending an unclosed flow collection makes the whole file unreadable YAML, so the
        // reload must fail.
        Files.writeString(file.toPath(), Files.readString(file.toPath()) + "maps: {bind: [\n");
        List<String> out = run("Admin /map reload", "Admin /map create dust");
        assertTrue(has(out, "Failed to reload maps (see console)."), out::toString);
        // The save after it keeps the maps the broken file held
        out = run("Admin /map reload");
        // Bind, haven and dust give three maps.
        assertTrue(has(out, "Maps reloaded. 3 map(s) active."), out::toString);
    }

    @Test
    void addBarrierRefusedWithoutBothCorners() {
        List<String> out = run("join Admin op", "Admin /map create bind", "Admin /map addbarrier bind GLASS",
                "Admin /map pos1", "Admin /map addbarrier bind GLASS", "Admin /map info bind");
        // Both attempts fail: first with no corners, then with only pos1.
        assertEquals(2, out.stream().filter(l -> l.contains("Select both corners first")).count(), out::toString);
        assertTrue(has(out, "Barriers: 0"), out::toString);
    }

    @Test
    void barrierIdsStayUniqueAfterRemove() {
        List<String> out = run("join Admin op", "Admin /map create bind", "Admin /map pos1", "Admin /map pos2",
                "Admin /map addbarrier bind GLASS", "Admin /map addbarrier bind GLASS",
                "Admin /map removebarrier bind barrier_1", "Admin /map addbarrier bind GLASS",
                "Admin /map reload", "Admin /map info bind");
        // Ids keep counting up, so after barrier_1 and barrier_2 and a removal the next one is
        // barrier_3, not a reused barrier_1.
        assertTrue(has(out, "Barrier barrier_3 (GLASS_BARRIER) added"), out::toString);
        // The reload reads back the two remaining barriers with the ids they had.
        assertTrue(has(out, "Barriers: 2") && has(out, "barrier_2 [GLASS_BARRIER]") && has(out, "barrier_3 [GLASS_BARRIER]"), out::toString);
    }

    @Test
    void barriersUpInBuyPhaseDownInRoundAndAtMatchEnd() {
        // The box takes in one stone block (y 63), which must come back.
        playableMap("0.5", "10.5");
        // Corners 5.5 63 5.5 and 5.5 64 6.5 cover blocks x 5, y 63 to 64, z 5 to 6.
        run("move Admin 5.5 63 5.5", "Admin /map pos1", "move Admin 5.5 64 6.5", "Admin /map pos2",
                "Admin /map addbarrier bind GLASS");

        // A forced play starts the buy phase, and the wall turns to glass on the next tick.
        assertEquals(List.of("[block] GLASS", "[block] GLASS"), wallAfter("Admin /map play bind force", "tick"));
        // A stop restores the blocks that were there: stone at y 63 and air at y 64.
        assertEquals(List.of("[block] STONE", "[block] AIR"), wallAfter("Admin /vc stop", "tick"));
        assertEquals(List.of("[block] GLASS", "[block] GLASS"), wallAfter("Admin /map play bind force", "tick"));
        // Waiting 31 seconds outlasts the shipped 30 s buy phase, so the round start takes the
        // wall down.
        assertEquals(List.of("[block] STONE", "[block] AIR"), wallAfter("wait 31"));
        // /map reload in a buy phase: the wall stays up, and the round still takes it down
        assertEquals(List.of("[block] GLASS", "[block] GLASS"),
                wallAfter("Admin /vc stop", "Admin /map play bind force", "tick", "Admin /map reload", "tick"));
        assertEquals(List.of("[block] STONE", "[block] AIR"), wallAfter("wait 31"));
    }

    /** Runs the lines, then prints the two wall blocks (5 63 5) and (5 64 6). */
    private List<String> wallAfter(String... lines) {
        run(lines);
        // The first block was stone and the second air before the wall, so each read shows whether
        // the wall is up.
        return run("block 5 63 5", "block 5 64 6");
    }

    @Test
    void noDamageInSafeZone() {
        // Safe zone over the attacker spawn only.
        playableMap("0.5", "10.5");
        run("move Admin 0.5 64 0.5", "Admin /map setsafezone bind 2", "Admin /map play bind force", "wait 31");
        // Sides are not chosen by the test, so the look output decides which player attacks.
        boolean adminAttacks = has(run("look Admin"), "Team : Attackers");
        String atk = adminAttacks ? "Admin" : "Bob", def = adminAttacks ? "Bob" : "Admin";

        // The defender hits the attacker on his spawn, inside the safe zone, and his health stays
        // at 20.
        List<String> out = run("hit " + def + " " + atk, "look " + atk);
        assertTrue(has(out, atk + " at world 0.50 64.00 0.50") && has(out, "health 20.0/20.0"), out::toString);
        out = run("hit " + atk + " " + def);
        // The attacker's hit on the defender outside the zone lands, and the feed names the
        // defender after [Knife].
        assertTrue(has(out, "[Knife] " + def), out::toString);
    }

    @Test
    void oneWayBarrierStopsAttackersOnly() {
        // Attacker spawn x 0.9, defender spawn x 2.1, barrier on block x 1: both step to x 1.5.
        playableMap("0.9", "2.1");
        run("move Admin 1.5 64 0.5", "Admin /map pos1", "Admin /map pos2", "Admin /map addbarrier bind ONEWAY",
                "Admin /map play bind force", "tick");
        List<String> out = run("move Admin 1.5 64 0.5", "move Bob 1.5 64 0.5", "look Admin", "look Bob");
        // The attacker stays at x 0.9 because the barrier stops him, while the defender gets
        // through to x 1.5.
        assertTrue(has(out, "at world 0.90 64.00 0.50") && has(out, "at world 1.50 64.00 0.50"), out::toString);
    }
}
