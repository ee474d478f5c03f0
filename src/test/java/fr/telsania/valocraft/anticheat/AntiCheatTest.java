/*
 * Drives the anti-cheat with scripted server lines and checks three things: what players are told,
 * what the log file in the data folder holds, and what the /anticheat admin command answers. Bob's
 * moves are the ones judged, while Alice as op reads status and gets staff notices. Config changes
 * go straight into config.yml in the data folder and only count after /anticheat reload or a
 * restart, so each config test issues one of those before Bob moves.
 */
package fr.telsania.valocraft.anticheat;

import fr.telsania.valocraft.StandinTest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Anti-cheat: detections from moves, warning/kick, log file and /anticheat. Bob (not op) is checked; Alice (op) is admin. */
class AntiCheatTest extends StandinTest {

    /**
     * Resolves a file under the plugin's data folder in the test root; used for config.yml and for
     * anticheat.log.
     */
    private File dataFile(String name) { return new File(root, "plugins/ValoCraft/" + name); }

    /** Sets one key of config.yml in the data folder, as an admin editing it. */
    private void setConfig(String path, Object value) throws Exception {
        // The file is loaded, changed and saved whole, so keys not named here are written back as
        // they were.
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        yml.set(path, value);
        yml.save(dataFile("config.yml"));
    }

    @Test
    void speedGivesWarningThenKickAndLogs() throws Exception {
        run("join Alice op", "join Bob");
        // One move to x 3.5 and a tick give a single Speed detection, which only earns a warning;
        // the status test reads it as 5 points.
        List<String> out = run("move Bob 3.5 64 0.5", "tick");
        assertTrue(has(out, "[Bob] [AntiCheat] Avertissement: Speed"), out.toString());
        // A second, larger jump to x 6.5 escalates to a kick, and Alice as op also receives the
        // staff notice.
        out = run("move Bob 6.5 64 0.5", "tick");
        assertTrue(has(out, "[Bob kick] [AntiCheat] Kick for: Speed"), out.toString());
        assertTrue(has(out, "[Alice] [AntiCheat] Bob was kicked (Speed)"), out.toString());
        // The log is read right after the kick, so both the detection line and the action line
        // must already be written.
        String log = Files.readString(dataFile("anticheat.log").toPath());
        assertTrue(log.contains("[DETECTION] Bob - Speed"), log);
        assertTrue(log.contains("[ACTION] Bob - KICK"), log);
    }

    @Test
    void statusViolationsAndClear() {
        run("join Alice op", "join Bob", "move Bob 3.5 64 0.5", "tick");
        List<String> out = run("Alice /anticheat status Bob");
        assertTrue(has(out, "Points de violation : 5"), out.toString());
        assertTrue(has(out, "Exempted: Non"), out.toString());
        assertTrue(has(out, "Speed (Vitesse="), out.toString());
        // The violations list shows each player with points, here Bob's single detection worth 5.
        assertTrue(has(run("Alice /anticheat violations"), "Bob → 5 pts"));
        run("Alice /anticheat clear Bob");
        assertTrue(has(run("Alice /anticheat violations"), "No violation active."));
    }

    @Test
    void exemptStopsPointsUntilUnexempt() {
        // Runtime exemptions ignore the case typed.
        run("join Alice op", "join Bob", "Alice /anticheat exempt bob", "move Bob 3.5 64 0.5", "tick");
        assertTrue(has(run("Alice /anticheat status Bob"), "Points de violation : 0"));
        run("Alice /anticheat unexempt BOB", "move Bob 6.5 64 0.5", "tick");
        assertTrue(has(run("Alice /anticheat status Bob"), "Points de violation : 5"));
    }

    @Test
    void reloadRereadsConfig() throws Exception {
        run("join Alice op", "join Bob");
        // Raising the limit to 10 makes the 3.5 move legal, but only after the reload below
        // rereads the file.
        setConfig("anticheat.thresholds.speed.max_horizontal_speed", 10.0);
        assertTrue(has(run("Alice /anticheat reload"), "Configuration reloaded."));
        run("move Bob 3.5 64 0.5", "tick");
        assertTrue(has(run("Alice /anticheat status Bob"), "Points de violation : 0"));
    }

    @Test
    void refusedWithoutAdminPermission() {
        List<String> out = run("join Bob", "Bob /anticheat violations");
        assertTrue(has(out, "[Bob] [AntiCheat] You don't have permission."), out.toString());
    }

    @Test
    void disabledDetectsNothingAndCommandDoesNotFail() throws Exception {
        setConfig("anticheat.enabled", false);
        restart();
        List<String> out = run("join Alice op", "join Bob", "move Bob 3.5 64 0.5", "tick", "Alice /anticheat status Bob");
        // With detection off no line may mention Speed, and the status subcommand must fall back
        // to the usage text instead of an internal error.
        assertFalse(has(out, "Speed"), out.toString());
        assertFalse(has(out, "internal error"), out.toString());
        assertTrue(has(out, "[Alice] /anticheat <reload|status"), out.toString()); // plugin.yml usage
    }
}
