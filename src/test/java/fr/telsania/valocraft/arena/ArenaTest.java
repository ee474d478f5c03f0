/*
 * Checks the /vc arena admin commands, that an arena outlives a restart through arenas.yml, and
 * that /vc stats counts a kill in a match played on spawns read back from that file. Alice as op
 * builds arena dust, and Bob is the player without admin rights.
 */
package fr.telsania.valocraft.arena;

import fr.telsania.valocraft.StandinTest;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /vc arena ... (kept in arenas.yml across restarts) and /vc stats. */
class ArenaTest extends StandinTest {

    /**
     * Each set command takes Alice's current position, so dust gets an attacker spawn at 10.5 64
     * 20.5 with yaw 90 and pitch 10, and a defender spawn at 50.5 64 20.5 with yaw 180.
     */
    private List<String> setUpDust() {
        return run("join Alice op",
                "Alice /vc arena create dust",
                "move Alice 10.5 64 20.5 90 10", "Alice /vc arena setattaquespawn dust",
                "move Alice 50.5 64 20.5 180 0", "Alice /vc arena setdefensespawn dust");
    }

    @Test
    void arenaCommandsAndRestart() throws Exception {
        setUpDust();
        List<String> out = run("Alice /vc arena setzone dust 1", "Alice /vc arena list");
        assertTrue(has(out, "Zone A set"));
        // One spawn on each side plus zone 1 is enough for the list to mark dust as Ready.
        assertTrue(has(out, "dust -- Spawns ATK:1 DEF:1 [Ready]"));

        restart();
        out = run("join Alice op", "Alice /vc arena info dust");
        assertTrue(has(out, "Spawns ATK : 1") && has(out, "Spawns DEF : 1"));
        // Only zone 1 was set, so zone A shows a tick and zone B a cross.
        assertTrue(has(out, "Zone A : ✔") && has(out, "Zone B : ✖"));

        out = run("Alice /vc arena delete dust", "Alice /vc arena info dust", "Alice /vc arena info nope");
        // After the delete, info on dust prints no spawns; the unknown name nope gives the
        // not-found line.
        assertFalse(has(out, "Spawns ATK"));
        assertTrue(has(out, "Arena not found."));
    }

    @Test
    void nonAdminIsRefused() {
        List<String> out = run("join Bob", "Bob /vc arena create x", "Bob /vc arena list");
        assertTrue(has(out, "[Bob] Admin."));
        assertFalse(has(out, "created"));
    }

    @Test
    void statsAfterAKillOnSpawnsReadBack() throws Exception {
        setUpDust();
        // Spawns come back from arenas.yml with their world, yaw and pitch
        restart();
        List<String> out = run("join Alice op", "join Bob",
                "Alice /vc start dust", "Alice /vc agent jett", "Bob /vc agent omen", "Alice /vc start dust",
                "look Alice", "look Bob");
        // The position, yaw 90 and pitch 10 are the ones setUpDust stored, so the rotation was
        // saved, not only the coordinates.
        assertTrue(has(out, "at world 10.50 64.00 20.50 yaw 90.0 pitch 10.0"));

        // Waiting 31 seconds outlasts the shipped 30 s buy phase, so the hits fall inside the
        // round.
        run("wait 31", "move Bob 50.5 64 21.5");
        for (int i = 0; i < 8; i++) run("hit Bob Alice");
        out = run("Alice /vc stats Bob");
        // No deaths: the KDA is the kill count
        assertTrue(has(out, "Kills 1  Assists 0  Deaths 0  KDA 1.0"));
    }
}
