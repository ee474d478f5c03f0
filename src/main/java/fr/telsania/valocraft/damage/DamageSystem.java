package fr.telsania.valocraft.damage;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.game.Team;
import fr.telsania.valocraft.weapons.Weapon;
import fr.telsania.valocraft.weapons.WeaponManager;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Système de dégâts et headshots pour ValoCraft.
 *
 * Les dégâts de base de l'arme sont multipliés selon la zone touchée :
 * - Headshot : x2.5
 * - Body : x1.0 (normal)
 * - Leg : x0.85 (dégâts réduits)
 */
public class DamageSystem implements Listener {

    private final ValoCraft plugin;
    private final GameManager gameManager;
    private final WeaponManager weaponManager;

    public static final double HEADSHOT_MULT = 2.5;
    public static final double BODY_MULT = 1.0;
    public static final double LEG_MULT = 0.85;

    // Seuils de hauteur (point visé par l'attaquant par rapport aux pieds de la victime)
    private static final double HEAD_MIN_Y = 1.5;   // Hauteur minimale pour headshot
    private static final double LEG_MAX_Y = 0.5;     // En dessous = leg

    public DamageSystem(ValoCraft plugin, GameManager gameManager, WeaponManager weaponManager) {
        this.plugin = plugin;
        this.gameManager = gameManager;
        this.weaponManager = weaponManager;

        // Registers itself on construction, so each instance handles every damage event. A second
        // instance would process each hit twice.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    // ============================================================
    // DÉGÂTS PAR TYPE DE TOUCHÉ
    // ============================================================

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only direct player-on-player hits are handled. Projectiles have the projectile as
        // damager and keep vanilla damage.
        if (!(event.getDamager() instanceof Player attacker)) return;
        if (!(event.getEntity() instanceof Player victim)) return;

        // Vérifier que les deux sont en jeu
        if (!gameManager.isInGame(attacker) || !gameManager.isInGame(victim)) return;

        // Vérifier pas dans la même équipe (friendly fire = désactivé)
        Team atkTeam = gameManager.getPlayerTeam(attacker);
        Team victimTeam = gameManager.getPlayerTeam(victim);
        // The null check keeps two players without a team from counting as teammates.
        if (atkTeam != null && atkTeam == victimTeam) {
            event.setCancelled(true);
            attacker.sendActionBar("§c⚠ §7Friendly fire disabled !");
            return;
        }

        // Vérifier que la partie est dans une phase jouable
        if (!gameManager.getState().isPlayable()) {
            // The team check runs first, so a friendly hit gets its warning even outside a
            // playable phase.
            event.setCancelled(true);
            return;
        }

        // Appliquer les dégâts personnalisés selon la zone
        Weapon weapon = weaponManager.getHeldWeapon(attacker);
        // With no recognised weapon in hand, 2.0 is used as base damage.
        double baseDmg = (weapon != null) ? weapon.getDamage() : 2.0;

        HitZone zone = detectHitZone(attacker, victim);
        double mult = switch (zone) {
            case HEAD   -> HEADSHOT_MULT;
            case LEG    -> LEG_MULT;
            default     -> BODY_MULT;
        };

        // With a base of 4.0: head 10.0, body 4.0, legs 3.4.
        double finalDmg = baseDmg * mult;
        event.setDamage(finalDmg);

        // Supprimer l'invulnérabilité entre deux coups
        victim.setNoDamageTicks(0);
        // Both values are set to 0 so that fast consecutive hits each deal damage instead of being
        // absorbed by vanilla's invulnerability window.
        victim.setMaximumNoDamageTicks(0);

        // Son de hit
        playHitSound(attacker, victim, zone);

        String zoneLabel = switch (zone) {
            case HEAD -> "§c§lHEADSHOT";
            case LEG  -> "§7Jambes";
            default   -> "§fCorps";
        };

        // Action bar pour le tireur
        attacker.sendActionBar(zoneLabel + " §8-- §e-"
                + String.format("%.1f", finalDmg) + " §7HP"
                + " §8(§f" + Math.max(0, (int)(victim.getHealth() - finalDmg)) + "§8HP restants)");

        // Stats
        if (plugin.getStatsManager() != null) {
            // The cast truncates, so 3.4 is recorded as 3.
            plugin.getStatsManager().recordDamage(attacker, (int) finalDmg);
        }
    }

    // ============================================================
    // DÉTECTION DE ZONE DE TOUCHÉ
    // ============================================================

    /**
     * Détecte la zone de touché (tête, corps, jambe) en approximant
     * le point d'impact par le regard de l'attaquant prolongé jusqu'à la victime,
     * comparé aux pieds et aux yeux de la victime.
     */
    private HitZone detectHitZone(Player attacker, Player victim) {
        // Hauteur des yeux de la victime (Y + 1.62 = yeux Minecraft)
        double victimEyeY = victim.getLocation().getY() + 1.62;
        // Both players are measured against a fixed 1.62 eye height, whatever the victim's pose.
        double victimBaseY = victim.getLocation().getY();

        // Hauteur de l'impact : le regard de l'attaquant, de ses yeux jusqu'à la distance de la victime
        double impactY = attacker.getEyeLocation().getY()
                + attacker.getEyeLocation().getDirection().getY() * attacker.getLocation().distance(victim.getLocation());

        // Différence de hauteur
        double yDiff = impactY - victimBaseY;

        // Tête : point visé à au moins HEAD_MIN_Y au-dessus des pieds de la victime
        // et pas plus de 0.3 bloc sous les yeux de la victime
        if (yDiff >= HEAD_MIN_Y && impactY >= victimEyeY - 0.3) {
            // With both standing on y=64 and the attacker looking level, the impact is at 65.62:
            // yDiff 1.62, and 65.62 ≥ 65.32, so HEAD. Aiming lower moves the impact down to BODY.
            return HitZone.HEAD;
        }

        // Jambes : trop bas, visant les pieds
        if (yDiff <= LEG_MAX_Y) {
            // LEG requires the impact to be no higher than 0.5 above the victim's feet.
            return HitZone.LEG;
        }

        // Corps (défaut)
        return HitZone.BODY;
    }

    // ============================================================
    // SONS DE HIT
    // ============================================================

    private void playHitSound(Player attacker, Player victim, HitZone zone) {
        // The switch covers every HitZone and has no default, so adding a zone will not compile
        // until it gets a pitch here.
        float pitch = switch (zone) {
            case HEAD -> 2.0f;  // Son aigu pour headshot
            case BODY -> 1.5f;  // Son moyen pour le corps
            case LEG  -> 1.0f;  // Son grave pour les jambes
        };

        // These sounds go to the attacker only. The victim hears none of them.
        attacker.playSound(attacker.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.6f, pitch);

        // Effet supplémentaire pour headshot (son de tintement)
        if (zone == HitZone.HEAD) {
            attacker.playSound(attacker.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.4f, 2f);
        }
    }

    // ============================================================
    // ENUM
    // ============================================================

    public enum HitZone {
        HEAD, BODY, LEG
    }
}
