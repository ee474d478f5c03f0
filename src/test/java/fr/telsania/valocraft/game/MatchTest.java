/*
 * Plays whole matches on arena dust with Alice as op and Bob, driving joins, menu clicks, hits,
 * waits and ticks, then reading chat, action bar, tab list and placeholder output. arenaReady
 * rewrites the data folder's config.yml to shorten timers and sets up the arena; roundStarted
 * builds on it to reach a running round. Sides are not fixed at start, so attacker and defender
 * read who got the spike message and each test works from those names. The tests cover kills,
 * spike plant and defuse, half-time and summary, surrender, pause, chat, rejoin, AFK, arena
 * protection and placeholders.
 */
package fr.telsania.valocraft.game;

import fr.telsania.valocraft.StandinTest;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A match on the stand-in, from /vc start to the summary, with Alice (op) and Bob. */
class MatchTest extends StandinTest {

    /** Arena "dust" ready (attackers and zone A at spawn, defenders 2 blocks away facing them). */
    private List<String> arenaReady(String... config) throws Exception {
        // Timers shortened in the data folder's config.yml (and the given "from", "to" pairs), then reloaded
        File cfg = new File(root, "plugins/ValoCraft/config.yml");
        // Each replace only matches the exact shipped text, so if config.yml holds another value
        // that timer keeps it silently.
        String text = Files.readString(cfg.toPath())
                .replace("buy-phase: 30", "buy-phase: 2").replace("round-end: 7", "round-end: 1")
                .replace("half-time: 15", "half-time: 1").replace("rounds-to-win: 13", "rounds-to-win: 2");
        // Extra arguments are taken as from, to pairs applied after the defaults; an odd count
        // would fail on the missing to value.
        for (int i = 0; i < config.length; i += 2) text = text.replace(config[i], config[i + 1]);
        Files.writeString(cfg.toPath(), text);
        // Alice's join spot becomes the attacker spawn and site A; she then steps to z 2.5 facing
        // yaw 180, which becomes the defender spawn looking back at it.
        return run("join Alice op", "join Bob", "Alice /vc reload",
                "Alice /vc arena create dust", "Alice /vc arena setattaquespawn dust", "Alice /vc arena setzone dust 1",
                "move Alice 0.5 64 2.5 180 0", "Alice /vc arena setdefensespawn dust");
    }

    /** Both pick an agent in the menu, the match starts, the buy phase passes: the round is on. */
    private List<String> roundStarted(String... config) throws Exception {
        arenaReady(config);
        // The wait of 3 seconds outlasts the 2 s buy phase set in arenaReady, so the round is
        // under way on return.
        return run("Alice /vc start", "Alice /vc menu", "click Alice 10", "Bob /vc menu", "click Bob 37", "wait 3");
    }

    /**
     * Only the attacker gets the spike line, so its presence in Alice's output means she attacks;
     * otherwise Bob does.
     */
    private static String attacker(List<String> out) { return has(out, "[Alice] [SPIKE]") ? "Alice" : "Bob"; }
    private static String defender(List<String> out) { return attacker(out).equals("Alice") ? "Bob" : "Alice"; }

    @Test
    void pluginEnablesEverySystemAndDisablesCleanly() {
        // The enable banner must appear in output from setup alone, before any test line runs.
        assertTrue(has(server.output(), "ValoCraft 1.4.0 - ready !"));
        server.stop();
        assertTrue(has(server.output(), "Disabled cleanly."));
    }

    @Test
    void stopDuringMatchDisablesCleanly() throws Exception {
        roundStarted();
        // Stopping the server right after a forced round end must end the match and disable
        // without a disable error.
        run("Alice /vc admin endround atk", "stop");
        List<String> out = server.output();
        assertTrue(has(out, "Match force-stopped.") && has(out, "Disabled cleanly."), out.toString());
        assertFalse(has(out, "Error occurred while disabling"));
    }

    @Test
    void vcCommandsAnswerAndSavedCreditsComeBackAfterRestart() throws Exception {
        List<String> out = run("join Alice op", "Alice /vc help", "Alice /vc version", "Alice /vc info",
                "Alice /vc setcredits Alice 4321");
        assertTrue(has(out, "Version: 1.4.0"));
        assertTrue(has(out, "[Alice] No agent selected."));
        // Credits set with setcredits must be saved, because the restart reloads them into the
        // 4321 shown by /vc credits.
        restart();
        out = run("join Alice op", "Alice /vc credits");
        assertTrue(has(out, "Credits : 4321"), out.toString());
    }

    @Test
    void matchStartsAfterAgentSelectionWithBuyPhaseScoreboardAndTabList() throws Exception {
        arenaReady();
        List<String> out = run("Alice /vc start", "Alice /vc menu", "click Alice 10", "Bob /vc menu", "click Bob 37");
        assertTrue(has(out, "Use /vc agent to pick your agent"));
        assertTrue(has(out, "MATCH STARTED! Arena: dust"));
        // One second into the 2 s buy phase Bob holds the knife and shop item, and his agent shows
        // as Sage.
        out = run("wait 1", "look Bob");
        assertTrue(has(out, "Knife") && has(out, "SHOP"), out.toString());
        assertTrue(has(out, "Agent : Sage"));
        // Two more seconds end the buy phase: the tab list updates, the attacker is told they
        // carry the spike, and the round starts.
        out = run("wait 2");
        assertTrue(has(out, "[Bob tab]"));
        assertTrue(has(out, "[" + attacker(out) + "] [SPIKE] You are carrying the spike!"));
        assertTrue(has(out, "FIGHT !"));
    }

    @Test
    void killMarksVictimDeadPaysBonusShowsFeedAndEliminationEndsRoundWithMvp() throws Exception {
        List<String> out = roundStarted();
        String atk = attacker(out), def = defender(out);
        // Standing 2 blocks away on level ground, aiming 20° down: the body, not the head
        out = run("move " + atk + " 0.5 64 0.5 0 20");
        // Hits go on until the elimination line shows or ten passes are done; out gathers every
        // pass so later checks see all of it.
        for (int i = 0; i < 10 && !has(out, "eliminated all opponents!"); i++) out.addAll(run("hit " + atk + " " + def, "wait 1"));
        // The kill pays the 200 credit bonus and puts killer, weapon and victim in the kill feed.
        assertTrue(has(out, "[" + atk + "] +200 credits"), out.toString());
        assertTrue(has(out, "-- " + atk + " [Knife] " + def));
        assertTrue(has(out, "[" + atk + " actionbar] Corps 40 damage") && !has(out, "HEADSHOT"), out.toString());
        assertTrue(has(out, "Round MVP : " + atk + " -- 1K"));
        assertTrue(has(out, "Attackers eliminated all opponents!"));
        // A single elimination round leaves the score at ATK 1 against DEF 0.
        assertTrue(has(out, "ATK 1  |  DEF 0"));
        // Round 2: the round's kills start again from zero, for the placeholder and the MVP
        run("tick 60");
        // Three seconds into round 2 the round kills are back to 0 while the match total stays 1.
        assertEquals("[papi] 0 1", run("papi " + atk + " %valocraft_round_kills% %valocraft_kills%").get(0));
        assertTrue(has(run("Alice /vc admin endround def"), " -- 0K"));
        // A new match starts its stats from zero
        run("Alice /vc stop", "Alice /vc start", "Alice /vc agent jett", "Bob /vc agent sage");
        // Stop and restart with fresh agents must reset per-match stats, so the earlier kill no
        // longer shows.
        assertTrue(has(run("Alice /vc stats " + atk), "Kills 0  Assists 0  Deaths 0"));
    }

    @Test
    void plantedSpikeExplodesForAttackersOnConfigTimersNotRoundClock() throws Exception {
        // A 4 s plant (shipped), then a 12 s spike that outlasts the 10 s round clock
        List<String> out = roundStarted("round: 100", "round: 10", "spike: 45", "spike: 12");
        String atk = attacker(out);
        // Using the spike at the block under site A and ticking 85 covers the 4 s plant, taken as
        // 80 ticks at 20 per second.
        out = run("use " + atk + " 0 63 0", "tick 85");
        assertTrue(has(out, "SPIKE PLANTED on Site A"), out.toString());
        assertTrue(has(out, "[" + atk + "] +300 credits"));
        // Another 280 ticks, about 14 s, pass both the 12 s spike and the 10 s round clock, so
        // only the spike may end the round.
        out = run("tick 280");
        assertTrue(has(out, "SPIKE DETONATED"), out.toString());
        assertTrue(has(out, "Attackers -- spike detonated !"));
        assertFalse(has(out, "Time's up"));
    }

    @Test
    void defenderDefusesPlantedSpike() throws Exception {
        List<String> out = roundStarted();
        String atk = attacker(out), def = defender(out);
        // The attacker plants, then 8 seconds pass before the defender starts defusing.
        run("use " + atk + " 0 63 0", "wait 8");
        out = run("use " + def + " 0 63 0", "wait 9");
        assertTrue(has(out, "SPIKE DEFUSED"), out.toString());
        assertTrue(has(out, "[" + def + "] +300 credits"));
        assertTrue(has(out, "Defenders defused the spike !"));
        // After the defuse the block at the site reads as stone again.
        assertEquals("[block] STONE", run("block 0 63 0").get(0));
    }

    @Test
    void adminKillAndEndroundLeadToHalfTimeAndEndSummary() throws Exception {
        // Three rounds to win stretch the match so the admin commands can reach half-time before
        // it ends.
        arenaReady("rounds-to-win: 2", "rounds-to-win: 3");
        run("Alice /vc start", "Alice /vc menu", "click Alice 10", "Bob /vc menu", "click Bob 37",
                "Alice /vc admin team Alice atk", "Alice /vc admin team Bob def");
        String def = "Bob";
        // Alice, killed and revived in the buy phase, is back in the round: the admin's kill eliminates
        // the last defender, who plays again in the next round
        List<String> out = run("Alice /vc admin kill Alice", "Alice /vc admin revive Alice", "wait 3",
                "Alice /vc admin kill " + def, "wait 4", "look " + def);
        assertTrue(has(out, "Attackers eliminated all opponents!"), out.toString());
        // Looking at the defender after the next round starts shows them in survival mode, back in
        // play.
        assertTrue(has(out, "SURVIVAL"));
        // Rounds 2 and 3 go to defenders then attackers, leaving the first-half attackers ahead 2
        // to 1 at half-time.
        out = run("Alice /vc admin endround def", "wait 4", "Alice /vc admin endround atk", "wait 6");
        assertTrue(has(out, "[Admin] Attackers win the round."));
        assertTrue(has(out, "HALF-TIME"), out.toString());
        // Round 4 goes to defenders, who are now Alice's side: 2 plus 1 makes her 3 against Bob's
        // 1, ending the match.
        out = run("Alice /vc admin endround def", "wait 8");
        assertTrue(has(out, "MATCH OVER !"));
        // The first-half attackers led 2 - 1: their score followed them to defence
        assertTrue(has(out, "Winner : Defenders") && has(out, "Final score: 1 - 3"), out.toString());
        // The summary lists Bob under Attackers, the side he held at the end.
        assertTrue(has(out, ". " + def + " [Attackers]"), out.toString());
    }

    @Test
    void surrenderVoteEndsMatch() throws Exception {
        // Bob and Carol defend: a vote needs both of them, Carol's "no" rejects the first one
        arenaReady();
        run("join Carol", "Alice /vc start", "Alice /vc agent jett", "Bob /vc agent sage", "Carol /vc agent omen",
                "Alice /vc admin team Alice atk", "Alice /vc admin team Bob def", "Alice /vc admin team Carol def");
        // Bob's second vote is opened 10 seconds after the first and must still be open 25 seconds
        // later.
        List<String> out = run("Bob /vc surrender", "Carol /vc surrender no", "wait 10", "Bob /vc surrender", "wait 25");
        assertTrue(has(out, "Surrender vote rejected."), out.toString());
        assertFalse(has(out, "Surrender vote expired."), out.toString());
        // Carol's yes completes the vote, so the defenders surrender and Attackers take the match.
        out = run("Carol /vc surrender yes");
        assertTrue(has(out, "surrenders!"), out.toString());
        assertTrue(has(out, "Attackers won!") && has(out, "Final score"));
    }

    @Test
    void pauseFreezesCountdownUntilResume() throws Exception {
        arenaReady();
        run("Alice /vc start", "Alice /vc menu", "click Alice 10", "Bob /vc menu", "click Bob 37");
        // Five seconds outlast the 2 s buy phase, yet no round starts while paused.
        List<String> out = run("Alice /vc pause", "wait 5");
        assertTrue(has(out, "[PAUSE]"));
        assertFalse(has(out, "FIGHT !"));
        out = run("Alice /vc resume", "wait 3");
        assertTrue(has(out, "FIGHT !"));
        // A pause ends with its match
        run("Alice /vc pause", "Alice /vc stop", "Alice /vc start", "Alice /vc agent jett", "Bob /vc agent sage");
        // After a stop and a new start no pause may remain, so three seconds of ticks reach the
        // round again.
        assertTrue(has(run("tick 60"), "FIGHT !"));
    }

    @Test
    void teamChatReachesTeamOnlyAndGlobalChatIsFormatted() throws Exception {
        roundStarted();
        // Both /vc tc and a message starting with [TEAM] go to team chat only.
        List<String> out = run("Alice /vc tc hi", "Alice say [TEAM] yo");
        assertTrue(has(out, "[Alice] [") && has(out, "Alice » hi") && has(out, "Alice » yo"), out.toString());
        // Alice and Bob are on opposite sides, so no output line may be addressed to Bob.
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[Bob]")));
        out = run("Bob say hello");
        // Global chat reaches Alice with Bob's agent in brackets before his name.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Alice]") && l.contains("[Sage] Bob » hello")), out.toString());
    }

    @Test
    void playerRejoiningWithinSixtySecondsGetsTeamAndCreditsBack() throws Exception {
        roundStarted();
        // Bob's team placeholder is kept to compare after he returns.
        String team = run("papi Bob %valocraft_team%").get(0);
        List<String> out = run("quit Bob", "wait 5");
        // Credits as they stood when Bob left (his quit ends the round and pays its bonuses)
        String last = out.stream().filter(l -> l.startsWith("[Bob] +")).reduce((a, b) -> b).orElseThrow();
        // The balance sits between "(-> " and the closing parenthesis, so indexOf plus 4 skips the
        // four marker characters.
        String credits = last.substring(last.indexOf("(-> ") + 4, last.indexOf(')'));
        out = run("join Bob", "wait 1", "Bob /vc credits");
        assertTrue(has(out, "[Bob] ✔ You joined the ongoing match."), out.toString());
        assertTrue(has(out, "[Bob] 💰 Credits : " + credits + " /"));
        // Rejoining inside the window must restore the same team as before the quit.
        assertEquals(team, run("papi Bob %valocraft_team%").get(0));
    }

    @Test
    void playerQuittingInBuyPhaseRejoinsAndOneGoneSixtySecondsLeavesTheMatch() throws Exception {
        arenaReady();
        run("Alice /vc start", "Alice /vc agent jett", "Bob /vc agent sage");
        // A quit and rejoin in the buy phase puts Bob back in the match.
        assertTrue(has(run("quit Bob", "join Bob", "tick 10"), "[Bob] ✔ You joined the ongoing match."));
        // Gone again 30 s later: the first quit's 60 s end meanwhile, his second window goes on
        List<String> out = run("wait 30", "quit Bob", "wait 35");
        // At 65 s after the first quit but only 35 s after the second, Bob must still be in the
        // match.
        assertFalse(has(out, "didn't return"), out.toString());
        // 500 ticks, about 25 s at 20 per second, bring the second window to 60 s, when Bob is
        // removed.
        out = run("tick 500");
        assertTrue(has(out, "Bob didn't return -- eliminated."), out.toString());
        // After the removal a rejoin finds Bob outside the match.
        assertTrue(has(run("join Bob", "tick 10", "papi Bob %valocraft_state%"), "[papi] Out of match"));
    }

    @Test
    void matchLeftWaitingIsCancelledAfterSixtySeconds() throws Exception {
        arenaReady();
        List<String> out = run("Alice /vc start", "wait 61");
        // After 61 seconds with nobody picking an agent, exactly two lines end with the cancel
        // notice.
        assertEquals(2, out.stream().filter(l -> l.endsWith("❌ Match cancelled")).count(), out.toString());
    }

    @Test
    void inactivePlayerIsRemovedFromMatch() throws Exception {
        roundStarted();
        // Bob acts once, then stays idle for 72 seconds until the inactivity rule removes him.
        List<String> out = run("swing Bob", "wait 72");
        assertTrue(has(out, "[Alice] Bob [AFK] was kicked from the match."), out.toString());
    }

    @Test
    void arenaProtectsAgainstDamageOutsideRound() throws Exception {
        arenaReady();
        run("Alice /vc start", "Alice /vc menu", "click Alice 10", "Bob /vc menu", "click Bob 37");
        // Hits before the round starts are refused, so Alice keeps full health.
        List<String> out = run("hit Bob Alice", "look Alice");
        assertTrue(has(out, "[Bob] ❌ You can't deal damage in the arena outside a match!"), out.toString());
        assertTrue(has(out, "health 20.0/20.0"));
    }

    @Test
    void placeholdersFollowPlayerAndMatch() throws Exception {
        List<String> out = run("join Alice op", "papi Alice %valocraft_credits% %valocraft_agent% %valocraft_state%|%valocraft_nothing%|");
        // With no match Alice has the 800 default credits, no agent, the out-of-match state, and
        // an unknown placeholder resolves to nothing between the pipes.
        assertEquals("[papi] 800 No Out of match||", out.get(out.size() - 1));
        arenaReady();
        run("Alice /vc start", "Alice /vc agent jett");
        // After only one pick the match has not begun, so round 0 and a 0:00 timer.
        assertEquals("[papi] Jett 0 0:00", run("papi Alice %valocraft_agent% %valocraft_round% %valocraft_timer%").get(0));
        // The last pick by name starts the match
        out = run("Bob /vc agent sage", "wait 3");
        assertTrue(has(out, "MATCH STARTED"), out.toString());
        String team = attacker(out).equals("Alice") ? "ATTACKER" : "DEFENDER";
        out = run("papi Alice %valocraft_team% %valocraft_round% %valocraft_kills% %valocraft_timer%");
        // Three seconds after the start the shipped 100 s round shows as 1:40, or 1:39 if a second
        // has gone by.
        assertTrue(out.get(0).matches("\\[papi\\] " + team + " 1 0 1:(39|40)"), out.toString());
    }
}
