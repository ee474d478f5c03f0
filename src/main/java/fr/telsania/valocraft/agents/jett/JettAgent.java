/*
 * Implements a mobility agent with four abilities: an upward boost, and a dash that one Q press
 * arms and a second press within 400 ms fires. The signature places up to three smokes through the
 * shared SmokeManager, and the ultimate shows a 10-second countdown with particles. Per-player
 * state lives in UUID-keyed maps: the time of the arming press, an armed flag, the player's list
 * of placed smokes and the boss bar shown while armed. onDeselect and onRoundReset remove smokes
 * and the bar; the round reset also clears the dash state and cooldowns. Cooldowns use the
 * inherited helpers through checkCooldown, which also shows the remaining time.
 */
package fr.telsania.valocraft.agents.jett;

import fr.telsania.valocraft.agents.Agent;
import fr.telsania.valocraft.smoke.OpaqueSmoke;
import fr.telsania.valocraft.smoke.SmokeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class JettAgent extends Agent {

    private static final int UPDRAFT_COOLDOWN_S = 14;
    private static final int DASH_COOLDOWN_S = 12;
    private static final int SMOKE_COOLDOWN_S = 35;
    /**
     * Smokes leave the player's list only through clearSmokes, so the count does not drop until
     * deselect or round reset.
     */
    private static final int MAX_SMOKES = 3;
    /**
     * Measured in ticks: 200 ticks is 10 s at 20 ticks per second.
     */
    private static final int BLADE_STORM_DURATION = 200;

    private final SmokeManager smokeManager;
    private final Map<UUID, Long> lastQClick = new HashMap<>();
    /**
     * Set when the dash is armed, and removed by the dash, by the 30-tick expiry in
     * showDashReadyBar, or by a round reset.
     */
    private final Map<UUID, Boolean> dashReady = new HashMap<>();
    private final Map<UUID, List<OpaqueSmoke>> playerSmokes = new HashMap<>();
    private final Map<UUID, BossBar> dashBossBars = new HashMap<>();

    public JettAgent(JavaPlugin plugin, SmokeManager smokeManager) {
        super(plugin, "Jett", "§b", "Duelist");
        this.smokeManager = smokeManager;
    }

    @Override public String getName() { return "Jett"; }
    @Override public String getRole() { return "§bDuelist"; }
    @Override public String getDescription() {
        return "§7Extreme mobility. Dash, updraft, smokes.";
    }

    @Override
    public void onSelect(Player p) {
        playerSmokes.put(p.getUniqueId(), new ArrayList<>());
        p.sendMessage("§b§l[JETT] §r§7Selected !");
        p.sendMessage("§b[C] §fUpdraft §8| §b[Q] §fTailwind Dash §8| §b[E] §fSmoke §8| §b[X] §fBlade Storm");
    }

    @Override
    public void onDeselect(Player p) {
        clearSmokes(p);
        removeDashBar(p);
    }

    @Override
    public void onRoundReset(Player p) {
        clearSmokes(p);
        removeDashBar(p);
        resetCooldowns(p);
        dashReady.remove(p.getUniqueId());
        lastQClick.remove(p.getUniqueId());
    }

    // C : Updraft
    @Override
    public void useAbility1(Player p) {
        // checkCooldown has already shown the remaining time when it returns true.
        if (checkCooldown(p, "updraft", UPDRAFT_COOLDOWN_S)) return;
        setCooldown(p, "updraft", UPDRAFT_COOLDOWN_S);
        Vector vel = p.getVelocity();
        // setY changes vel in place and returns it, so horizontal momentum is kept and only the
        // vertical speed is replaced.
        p.setVelocity(vel.setY(1.1));
        p.getWorld().spawnParticle(Particle.CLOUD, p.getLocation(), 10, 0.3, 0, 0.3, 0.05);
        p.playSound(p.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1f, 1.5f);
        p.sendActionBar("§b[C] §fUpdraft !");
    }

    // Q : Tailwind Dash — double press
    @Override
    public void useAbility2(Player p) {
        UUID uid = p.getUniqueId();
        long now = System.currentTimeMillis();
        long last = lastQClick.getOrDefault(uid, 0L);

        // A missing entry reads as 0, so a first press always arms. With an arming press at 1000
        // ms, a press at 1300 ms (300 < 400) dashes. The dash branch does not update lastQClick,
        // and it does not read dashReady.
        if (now - last < 400) {
            if (checkCooldown(p, "dash", DASH_COOLDOWN_S)) return;
            performDash(p);
        } else {
            lastQClick.put(uid, now);
            dashReady.put(uid, true);
            showDashReadyBar(p);
            p.sendActionBar("§b[Q] §fTailwind §7-- click again to dash!");
        }
    }

    private void performDash(Player p) {
        setCooldown(p, "dash", DASH_COOLDOWN_S);
        dashReady.remove(p.getUniqueId());
        removeDashBar(p);

        // The look vector is scaled to length 1.4, and Y is raised to at least 0.1; looking
        // straight down gives (0, -1.4, 0), which becomes (0, 0.1, 0).
        Vector dir = p.getEyeLocation().getDirection().normalize().multiply(1.4);
        dir.setY(Math.max(dir.getY(), 0.1));
        p.setVelocity(dir);

        // Eight tasks run at 0, 2, …, 14 ticks and each reads the player's location at that
        // moment, so the particles trail along the dash.
        for (int i = 0; i < 8; i++) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                p.getWorld().spawnParticle(Particle.CLOUD, p.getLocation(), 3, 0.2, 0.2, 0.2, 0.05);
                p.getWorld().spawnParticle(Particle.SNOWFLAKE, p.getLocation(), 2, 0.15, 0.15, 0.15, 0.03);
            }, i * 2L);
        }
        p.playSound(p.getLocation(), Sound.ENTITY_BREEZE_SHOOT, 1f, 1.4f);
        p.sendActionBar("§b§lDASH !");
    }

    private void showDashReadyBar(Player p) {
        // Removing the old bar first keeps at most one bar in dashBossBars per player.
        removeDashBar(p);
        BossBar bar = Bukkit.createBossBar(
                "§b§lTAILWIND §7-- Press §fQ §7again to dash",
                BarColor.BLUE, BarStyle.SOLID);
        bar.setProgress(1.0);
        bar.addPlayer(p);
        dashBossBars.put(p.getUniqueId(), bar);

        // After 1.5 s the bar is taken down only if the flag is still set; a dash within that time
        // has already removed both.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (dashReady.remove(p.getUniqueId()) != null) {
                removeDashBar(p);
            }
        }, 30L);
    }

    private void removeDashBar(Player p) {
        BossBar bar = dashBossBars.remove(p.getUniqueId());
        if (bar != null) bar.removeAll();
    }

    // E : Smoke
    @Override
    public void useSignature(Player p) {
        UUID uid = p.getUniqueId();
        // Creates the list if onSelect has not, so smokes are still tracked for later removal.
        List<OpaqueSmoke> smokes = playerSmokes.computeIfAbsent(uid, k -> new ArrayList<>());

        // The smoke limit is checked before the cooldown, and no cooldown starts when the limit is
        // reached.
        if (smokes.size() >= MAX_SMOKES) {
            p.sendActionBar("§c[E] §7Maximum de smokes (3/3)");
            return;
        }
        if (checkCooldown(p, "smoke", SMOKE_COOLDOWN_S)) return;

        setCooldown(p, "smoke", SMOKE_COOLDOWN_S);

        // A block hit within 20 blocks is used at the centre of its bottom face (corner plus 0.5
        // on x and z). With no hit, the point is 20 blocks along the look line from the eyes.
        Location target = p.getTargetBlockExact(20) != null ?
                p.getTargetBlockExact(20).getLocation().add(0.5, 0, 0.5) :
                p.getEyeLocation().add(p.getEyeLocation().getDirection().multiply(20));

        OpaqueSmoke smoke = smokeManager.spawnJett(target);
        smokes.add(smoke);

        p.sendActionBar("§b[E] §7Smoke (" + smokes.size() + "/3)");
        p.getWorld().playSound(target, Sound.BLOCK_FIRE_EXTINGUISH, 0.5f, 1.2f);
    }

    // X : Blade Storm — particules visuelles
    @Override
    public void useUltimate(Player p) {
        // The key "ult" and the 120 s value are used both for the check and for the set.
        if (checkCooldown(p, "ult", 120)) return;
        setCooldown(p, "ult", 120);

        p.sendTitle("§b§lBLADE STORM", "§7The knives are ready!", 5, 50, 10);
        p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 1.8f);

        new BukkitRunnable() {
            int elapsed = 0;
            @Override
            public void run() {
                // Stops after 200 ticks, or at once if the player logs out.
                if (elapsed >= BLADE_STORM_DURATION || !p.isOnline()) {
                    cancel();
                    return;
                }
                elapsed++;

                // Integer division rounds down, so the first tick (elapsed 1) shows 199/20 = 9 s.
                int remaining = (BLADE_STORM_DURATION - elapsed) / 20;
                p.sendActionBar("§b§l⚡ BLADE STORM §8-- §e" + remaining + "s");

                // Particles appear every third tick, about 66 times over the 200 ticks.
                if (elapsed % 3 == 0) {
                    p.getWorld().spawnParticle(Particle.CRIT,
                            p.getLocation().add(0, 1, 0), 3, 0.3, 0.3, 0.3, 0.05);
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    private void clearSmokes(Player p) {
        List<OpaqueSmoke> smokes = playerSmokes.remove(p.getUniqueId());
        // Each tracked smoke is removed from the manager, and the player's list is dropped from
        // the map.
        if (smokes != null) smokes.forEach(smokeManager::remove);
    }

    /**
     * Returns true while the key is cooling down, after showing the remaining seconds with the key
     * in upper case, for example "[DASH]".
     */
    private boolean checkCooldown(Player p, String key, int sec) {
        if (isOnCooldown(p, key)) {
            p.sendActionBar("§c[" + key.toUpperCase() + "] §7Cooldown : §e" + getRemainingCooldown(p, key) + "s");
            return true;
        }
        return false;
    }
}
