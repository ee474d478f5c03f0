package fr.telsania.valocraft.listeners;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.game.GameManager;
import fr.telsania.valocraft.weapons.Weapon;
import fr.telsania.valocraft.weapons.WeaponManager;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Système de dégâts localisés (Tête, Corps, Jambes).
 * ────────────────────────────────────────────────────────────────
 * Analyse l'EntityDamageByEntityEvent pour déterminer si l'attaquant
 * a visé la tête, le corps ou les jambes de la victime.
 * Applique les multiplicateurs correspondants.
 * 
 * Logique de position :
 * - Géré via la position et le regard de l'attaquant relatifs au corps de la victime.
 */
public class LocalizedDamageListener implements Listener {

    private final ValoCraft plugin;
    private final WeaponManager weaponManager;
    private final GameManager gameManager;

    /**
     * Besides the damage factor, this value also triggers the headshot effects further down.
     */
    private static final double HEADSHOT_MULT = 2.5;
    private static final double LEGS_MULT = 0.85;

    public LocalizedDamageListener(ValoCraft plugin, WeaponManager wm, GameManager gm) {
        this.plugin = plugin;
        this.weaponManager = wm;
        this.gameManager = gm;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player attacker))
            return;
        if (!(event.getEntity() instanceof Player victim))
            return;
        if (!gameManager.isInGame(attacker) || !gameManager.isInGame(victim))
            return;
        // Outside playable states the hit keeps its vanilla damage.
        if (!gameManager.getState().isPlayable())
            return;

        Weapon weapon = weaponManager.getHeldWeapon(attacker);
        // Hits with an item that is not a weapon keep vanilla damage.
        if (weapon == null)
            return;

        // Calcule du multiplicateur de zone
        double baseDamage = weapon.getDamage();

        // Position de l'attaquant vs centre du corps de la victime
        // Le regard de l'attaquant, prolongé jusqu'à la victime, donne la hauteur visée

        // On estime la zone par la différence de hauteur
        double aimY = attacker.getEyeLocation().getY()
                + attacker.getEyeLocation().getDirection().getY() * attacker.getLocation().distance(victim.getLocation());
        double vicBaseY = victim.getLocation().getY(); // Pieds de la victime

        String zone;
        double multiplier;

        // Zones come from the height the attacker aims at above the victim's feet. Example: on
        // level ground, looking level at 1.62 gives HEADSHOT; aiming 1 block lower gives 0.62, so
        // Jambes.
        if (aimY > vicBaseY + 1.5) {
            // Visé au-dessus de 1.5 blocs → zone Tête
            zone = "§c§lHEADSHOT";
            multiplier = HEADSHOT_MULT;
        } else if (aimY > vicBaseY + 0.8) {
            // Entre 0.8 et 1.5 → zone Corps
            zone = "§7Corps";
            multiplier = 1.0;
        } else {
            // En dessous de 0.8 → zone Jambes
            zone = "§8Jambes";
            multiplier = LEGS_MULT;
        }

        // Example: base 40 gives 100 to the head, 40 to the body and 34 to the legs.
        double finalDamage = baseDamage * multiplier;
        // Replaces the event damage with the weapon's value, discarding vanilla item damage.
        event.setDamage(finalDamage);

        // Affichage zone → action bar de l'attaquant
        int dmgInt = (int) Math.round(finalDamage);
        // Rounding is for display only; the event keeps the unrounded value.
        attacker.sendActionBar(zone + " §f" + dmgInt + " damage");

        // Effet visuel headshot
        if (multiplier == HEADSHOT_MULT) {
            // Runs only for headshots. The == test holds because multiplier is assigned from
            // HEADSHOT_MULT, never computed.
            victim.getWorld().spawnParticle(
                    Particle.CRIT,
                    victim.getEyeLocation(),
                    8, 0.2, 0.2, 0.2, 0.1);
            attacker.playSound(attacker.getLocation(),
                    Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 2.0f);
        }
    }
}
