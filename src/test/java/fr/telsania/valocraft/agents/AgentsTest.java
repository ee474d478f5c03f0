package fr.telsania.valocraft.agents;

import fr.telsania.valocraft.StandinTest;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import standin.SEntity;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Agents: selection by name and by menu, the ability keys, the cooldown boss bar. */
class AgentsTest extends StandinTest {

    /** Two players, an arena, and the agent selection phase (WAITING). */
    private void waiting() {
        run("join Alice op", "join Bob",
                "Alice /vc arena create a", "Alice /vc arena setattaquespawn a",
                "Alice /vc arena setdefensespawn a", "Alice /vc start a");
    }

    /** Both players pick by name: the last pick starts the match in the buy phase. */
    private void match(String alice, String bob) {
        waiting();
        assertTrue(has(run("Alice /vc agent " + alice, "Bob /vc agent " + bob), "MATCH STARTED"));
    }

    /**
     * Alice, Bob and Carol all play the agent in a match (buy phase): Alice and Bob defend, Carol attacks.
     * Bob stands 2 blocks south of Alice, Carol 2 blocks east.
     */
    private void match3(String agent) {
        run("join Carol");
        waiting();
        assertTrue(has(run("Alice /vc agent " + agent, "Bob /vc agent " + agent, "Carol /vc agent " + agent), "MATCH STARTED"));
        run("Alice /vc admin team Alice def", "Alice /vc admin team Bob def", "Alice /vc admin team Carol atk",
                "Alice /anticheat exempt Alice", "Alice /anticheat exempt Bob", "Alice /anticheat exempt Carol",
                "move Bob 0.5 64 2.5", "move Carol 2.5 64 0.5");
    }

    /** Omen smokes (block displays) within 30 blocks of Alice. */
    private long smokes() {
        Player alice = server.player("Alice");
        return alice.getWorld().getNearbyEntities(alice.getLocation(), 30, 30, 30).stream()
                .filter(e -> e instanceof BlockDisplay).count();
    }

    /** The stand-in's glow flag of a player (its API only has the setter the plugin calls). */
    private boolean glowing(String name) throws ReflectiveOperationException {
        Field glowing = SEntity.class.getDeclaredField("glowing");
        glowing.setAccessible(true);
        return glowing.getBoolean(server.player(name));
    }

    @Test
    void selectionByName() {
        waiting();
        List<String> out = run("Alice /vc agent JETT", "Alice /vc info");
        assertTrue(has(out, "[Alice] [JETT] Selected !"));
        assertTrue(has(out, "[Alice] Agent : Jett"));
        // An unknown name changes nothing.
        out = run("Alice /vc agent nobody", "Alice /vc info");
        assertTrue(has(out, "Unknown agent: nobody"));
        assertTrue(has(out, "[Alice] Agent : Jett"));
    }

    @Test
    void changeOfAgentDeselectsTheOldOne() {
        waiting();
        run("Alice /vc agent breach");
        List<String> out = run("Alice /vc agent sage", "Alice /vc info");
        assertTrue(has(out, "[Alice] Breach deselected."));
        assertTrue(has(out, "[Alice] Agent : Sage"));
    }

    @Test
    void selectionByMenuStartsTheMatchOnceEveryoneHasChosen() {
        waiting();
        run("Alice /vc menu");
        assertTrue(has(run("look Alice"), "view \"Agent Selection\""));
        // Phoenix has no gameplay code: picked as a preview, it still counts as a choice.
        List<String> out = run("click Alice 11");
        assertTrue(has(out, "[Alice] ✔ Agent selected: Phoenix"));
        assertTrue(has(run("look Alice"), "view: none"));
        run("Bob /vc menu");
        out = run("click Bob 10");
        assertTrue(has(out, "[Bob] [JETT] Selected !"));
        assertTrue(has(out, "MATCH STARTED"));
    }

    @Test
    void abilityKeys() {
        match("jett", "sage");
        List<String> out = run("sneak Alice on", "drop Alice");
        assertTrue(has(out, "[Alice actionbar] [C] Updraft !"));
        assertEquals(1.1, server.player("Alice").getVelocity().getY(), 1e-9);
        // The drop is cancelled: the knife stays in hand.
        assertTrue(has(run("look Alice"), "0:GOLDEN_SWORD \"Knife\""));
        assertTrue(has(run("sneak Alice off", "swap Alice"), "[Alice actionbar] [E] Smoke (1/3)"));
        // Q twice within 400 ms dashes (AbilityProtection refuses a second Q within 250 ms).
        assertTrue(has(run("drop Alice", "wait 0.3", "drop Alice"), "[Alice actionbar] DASH !"));
    }

    @Test
    void sageHealsATeamMateNotAnEnemyAndHerSlowOrbSlowsOnlyEnemies() {
        match3("sage");
        // Aimed at Carol (east), then at Bob (south).
        List<String> out = run("move Alice 0.5 64 0.5 -90 40", "sneak Alice on", "drop Alice");
        assertTrue(has(out, "[Alice actionbar] [C] You can only heal an ally!"));
        out = run("wait 0.3", "move Alice 0.5 64 0.5 0 40", "drop Alice");
        assertTrue(has(out, "[Bob actionbar] [Sage] You were healed by Alice !"));
        // The orb, thrown at her feet, breaks on the ground between the three.
        out = run("move Alice 0.5 64 0.5 0 90", "sneak Alice off", "swap Alice", "tick 5");
        assertTrue(has(out, "[Carol actionbar] [Sage] You are slowed!"));
        assertFalse(has(out, "[Bob actionbar] [Sage] You are slowed!"));
        assertFalse(has(out, "[Alice actionbar] [Sage] You are slowed!"));
    }

    @Test
    void sageResurrectsADeadTeamMateAtMaxHealth() {
        match3("sage");
        run("hit Carol Bob");
        assertEquals(0, server.player("Bob").getHealth());
        List<String> out = run("sneak Alice on", "swap Alice", "tick 61");
        assertTrue(has(out, "[Alice actionbar] RESURRECTION ! Bob is back!"), out.toString());
        assertEquals(20, server.player("Bob").getHealth());
        // Back in the round: in SURVIVAL, and Alice's death leaves the defenders standing.
        assertTrue(has(run("look Bob"), "SURVIVAL"));
        out = run("tick 620", "Alice /vc admin kill Alice");
        assertTrue(has(out, "FIGHT !"));
        assertFalse(has(out, "eliminated all opponents"), out.toString());
    }

    @Test
    void sovaSonarAndDroneNameOnlyEnemiesAndTheDroneMarksOne() {
        match3("sova");
        // Recon Bolt shot at her feet: the sonar counts Carol only, and tells Bob.
        List<String> out = run("move Alice 0.5 64 0.5 0 90", "drop Alice", "tick 5");
        assertTrue(has(out, "[Alice actionbar] [SONAR] 1 enemy(ies) detected !"), out.toString());
        assertTrue(has(out, "[Bob actionbar] [SONAR] 1 enemy(ies) detected !"));
        assertFalse(has(out, "[Bob actionbar] [Sova] You are revealed"));
        // No drone out: a right-click on Carol marks nothing.
        assertFalse(has(run("use Alice Carol"), "marked"));
        // The drone flies north, away from both.
        out = run("move Alice 0.5 64 0.5 180 0", "swap Alice", "tick 3", "use Alice Bob", "use Alice Carol");
        assertTrue(has(out, "[Alice actionbar] [Drone] Enemy nearby: Carol"));
        assertFalse(has(out, "Enemy nearby: Bob") || has(out, "Enemy nearby: Alice"));
        assertTrue(has(out, "[Alice actionbar] [Drone] You can only mark an enemy!"));
        assertTrue(has(out, "[Alice actionbar] [Drone] Carol is marked!"));
        assertTrue(has(out, "[Carol actionbar] [Sova] You were marked by a drone!"));
        // Shock Bolt at her feet: 40 damage to Carol, none to Alice or Bob.
        run("move Alice 0.5 64 0.5 0 90", "sneak Alice on", "drop Alice", "tick 3");
        assertEquals(0, server.player("Carol").getHealth());
        assertEquals(20, server.player("Bob").getHealth());
        assertEquals(20, server.player("Alice").getHealth());
    }

    @Test
    void sovaSonarGlowEndsForAnEnemyWhoWalkedOutOfItsArea() throws Exception {
        match3("sova");
        run("move Alice 0.5 64 0.5 0 90", "drop Alice", "tick 5");
        assertTrue(glowing("Carol"));
        // Carol walks 30 blocks away, out of the area, before the 10 s sonar ends.
        run("move Carol 30.5 64 0.5", "tick 200");
        assertFalse(glowing("Carol"));
    }

    @Test
    void breachAftershockAndFaultLineSpareTheirCaster() {
        match("breach", "jett");
        run("Alice /anticheat exempt Bob", "move Bob 0.5 64 3.5");
        // Aftershock lands 3 blocks ahead of Alice's eyes, on Bob.
        List<String> out = run("sneak Alice on", "drop Alice");
        assertTrue(has(out, "[Bob] FLASH STUN !"));
        assertFalse(has(out, "[Alice] FLASH STUN !"));
        // Fault Line starts at her eyes and runs through Bob.
        run("sneak Alice off", "wait 0.3", "drop Alice", "tick 10");
        assertTrue(server.player("Bob").getHealth() < 20);
        assertEquals(20, server.player("Alice").getHealth());
        assertFalse(has(run("look Alice"), "SLOWNESS"));
    }

    @Test
    void omenFailedBlinkRefundsOnlyTheBlink() {
        match("omen", "jett");
        run("Alice /anticheat exempt Alice", "swap Alice", "wait 0.3", "move Alice 0.5 64 0.5 0 -90", "sneak Alice on");
        // Aimed at the sky: no landing point, twice (the blink is ready again).
        assertTrue(has(run("drop Alice"), "[Alice actionbar] [C] No valid position in your view!"));
        assertTrue(has(run("wait 0.3", "drop Alice"), "[Alice actionbar] [C] No valid position in your view!"));
        // Dark Cover, cast first, is still cooling down.
        assertTrue(has(run("sneak Alice off", "wait 0.3", "swap Alice"), "[Alice actionbar] [SMOKE] Cooldown"));
    }

    @Test
    void omenSmokeStillRisingAtTheRoundResetIsDropped() {
        match("omen", "omen");
        run("move Alice 0.5 64 0.5 0 90", "move Bob 0.5 64 0.5 0 90", "swap Bob", "tick 20");
        assertEquals(1, smokes());
        // Alice's smoke, cast half a second before the fight, would rise after the round reset.
        run("tick 570", "swap Alice");
        assertTrue(has(run("tick 20"), "FIGHT !"));
        assertEquals(0, smokes());
    }

    @Test
    void menuListsReynaAndBreach() {
        waiting();
        run("Alice /vc menu");
        List<String> look = run("look Alice");
        assertTrue(has(look, "\"Reyna  (Duelist)\""), look.toString());
        assertTrue(has(look, "\"Breach  (Initiator)\""));
        // Picked from the menu, they are the coded agents.
        assertTrue(has(run("click Alice 14"), "[Alice] [Reyna] You are playing Reyna"));
        run("Bob /vc menu");
        assertTrue(has(run("click Bob 22"), "[Bob] Breach selected!"));
    }

    @Test
    void cooldownBossBarCountsDownAndGoesAtTheNextRoundAndTheMatchEnd() {
        match("jett", "sage");
        run("sneak Alice on", "drop Alice");
        assertTrue(has(run("tick 20"), "[Alice bossbar] Jett [UPDRAFT 14s]"));
        // The bar is printed only when its title changes, so a new line is a lower count.
        assertTrue(has(run("wait 2.5"), "[Alice bossbar] Jett [UPDRAFT 1"));
        // The round starts after the 30 s buy phase: the agent resets its cooldowns, the bar goes.
        run("tick 600");
        List<String> look = run("look Alice");
        assertTrue(has(look, "bossbars: none"));
        assertFalse(has(look, "UPDRAFT"));
        // Used again in the round, the bar goes with the end of the match too.
        assertTrue(has(run("drop Alice", "tick 20"), "[Alice bossbar] Jett [UPDRAFT"));
        assertTrue(has(run("Alice /vc stop", "look Alice"), "bossbars: none"));
    }
}
