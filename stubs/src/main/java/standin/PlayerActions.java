// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** Console verbs for what a client does (click, use, swing, hit, drop, swap, sneak, hold, move, respawn) and the look/block views. */
public final class PlayerActions {
    private PlayerActions() { }

    /** Runs one verb; false when the verb is not one of these. */
    public static boolean handle(StandinServer s, String[] w) {
        String verb = w[0];
        if (!List.of("click", "use", "swing", "hit", "drop", "swap", "sneak", "hold", "move", "respawn", "look", "block").contains(verb)) return false;
        try {
            if (verb.equals("block")) {
                s.print("[block] " + s.getMainWorld().getBlockAt(num(w, 1), num(w, 2), num(w, 3)).getType());
                return true;
            }
            if (w.length < 2) throw new IllegalArgumentException("missing player name");
            SPlayer p = s.player(w[1]);
            if (p == null) throw new IllegalArgumentException("no player named " + w[1]);
            switch (verb) {
                case "click" -> click(p, num(w, 2));
                case "use" -> {
                    // Unlike a real server, which sends no air right-click with an empty hand and
                    // may also fire the interaction again for the off hand, this always fires
                    // exactly one main-hand event, even when nothing is held.
                    if (w.length == 3) useOn(p, w[2]);
                    else interact(p, w.length >= 5 ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR,
                            w.length >= 5 ? p.getWorld().getBlockAt(num(w, 2), num(w, 3), num(w, 4)) : null);
                }
                case "swing" -> interact(p, Action.LEFT_CLICK_AIR, null);
                case "hit" -> hit(p, w);
                case "drop" -> drop(p);
                case "swap" -> swap(p);
                case "sneak" -> sneak(p, w);
                case "hold" -> hold(p, num(w, 2));
                case "move" -> move(p, w);
                case "respawn" -> p.respawn();
                default -> look(p);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            s.print("[error] " + verb + ": " + (e instanceof NumberFormatException || e instanceof IndexOutOfBoundsException ? "bad or missing arguments" : e.getMessage()));
        }
        return true;
    }

    private static int num(String[] w, int i) { return Integer.parseInt(w[i]); }
    private static double dec(String[] w, int i) { return Double.parseDouble(w[i]); }
    private static ItemStack held(SPlayer p) { return p.inventory.getItem(p.inventory.getHeldItemSlot()); }

    /** Left click on a raw slot of the open view; only the plugin moves items. */
    static void click(SPlayer p, int raw) {
        SInventory.View v = p.view;
        if (raw != -999 && (raw < 0 || raw >= v.countSlots())) throw new IllegalArgumentException("slot " + raw + " is not in the open view (0-" + (v.countSlots() - 1) + ")");
        ItemStack current = raw == -999 ? null : v.getItem(raw);
        p.s.callEvent(new InventoryClickEvent(v, v.getSlotType(raw), raw, ClickType.LEFT, current == null ? InventoryAction.NOTHING : InventoryAction.PICKUP_ALL));
    }

    static void interact(SPlayer p, Action action, Block block) {
        p.s.callEvent(new PlayerInteractEvent(p, action, held(p), block, block == null ? null : BlockFace.UP, EquipmentSlot.HAND));
    }

    /** Right-click on another player. */
    static void useOn(SPlayer p, String other) {
        SPlayer target = p.s.player(other);
        if (target == null) throw new IllegalArgumentException("no player named " + other);
        p.s.callEvent(new PlayerInteractEntityEvent(p, target, EquipmentSlot.HAND));
    }

    /** Damage of the held item: 1 bare-handed or for items that are no weapon. */
    static double attackDamage(ItemStack item) {
        String n = item == null ? "" : item.getType().name();
        int tier = n.startsWith("STONE") ? 1 : n.startsWith("IRON") ? 2 : n.startsWith("DIAMOND") ? 3 : n.startsWith("NETHERITE") ? 4 : 0;
        if (n.endsWith("_SWORD")) return 4 + tier;
        if (n.endsWith("_SHOVEL")) return 2.5 + tier;
        if (n.endsWith("_AXE")) return tier == 0 ? 7 : tier == 4 ? 10 : 9;
        // Pickaxes and hoes also fall through to 1 here, though Minecraft gives pickaxes 2 to 6;
        // this value has no enchantment, critical-hit or attack-cooldown factor either.
        return n.equals("TRIDENT") ? 9 : 1;
    }

    static void hit(SPlayer p, String[] w) {
        SPlayer victim = p.s.player(w[2]);
        if (victim == null) throw new IllegalArgumentException("no player named " + w[2]);
        if (p.mode == GameMode.SPECTATOR) return;
        victim.hurt(new EntityDamageByEntityEvent(p, victim, DamageCause.ENTITY_ATTACK, attackDamage(held(p))));
    }

    /** The Q key: one item of the held stack goes to the ground, or comes back if the event is cancelled. */
    static void drop(SPlayer p) {
        int slot = p.inventory.getHeldItemSlot();
        ItemStack stack = held(p);
        if (stack == null) return;
        ItemStack one = stack.clone();
        one.setAmount(1);
        if (stack.getAmount() > 1) stack.setAmount(stack.getAmount() - 1); else p.inventory.clear(slot);
        SEntity.Drop item = new SEntity.Drop(p.getEyeLocation(), one);
        PlayerDropItemEvent e = new PlayerDropItemEvent(p, item);
        p.s.callEvent(e);
        if (!e.isCancelled()) {
            ((SWorld) p.getWorld()).entities.add(item);
            return;
        }
        ItemStack now = p.inventory.getItem(slot);
        if (now == null) p.inventory.setItem(slot, one);
        else if (now.isSimilar(one) && now.getAmount() < now.getMaxStackSize()) now.setAmount(now.getAmount() + 1);
        else p.inventory.addItem(one);
    }

    /** The F key: the main hand and off hand items change places unless cancelled. */
    static void swap(SPlayer p) {
        PlayerSwapHandItemsEvent e = new PlayerSwapHandItemsEvent(p, p.inventory.getItemInOffHand().clone(), p.inventory.getItemInMainHand().clone());
        p.s.callEvent(e);
        if (e.isCancelled()) return;
        p.inventory.setItemInMainHand(e.getMainHandItem());
        p.inventory.setItemInOffHand(e.getOffHandItem());
    }

    static void sneak(SPlayer p, String[] w) {
        if (!w[2].equals("on") && !w[2].equals("off")) throw new IllegalArgumentException("sneak <name> on|off");
        PlayerToggleSneakEvent e = new PlayerToggleSneakEvent(p, w[2].equals("on"));
        p.s.callEvent(e);
        if (!e.isCancelled()) p.sneaking = e.isSneaking();
    }

    static void hold(SPlayer p, int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("slot must be 0-8");
        PlayerItemHeldEvent e = new PlayerItemHeldEvent(p, p.inventory.getHeldItemSlot(), slot);
        p.s.callEvent(e);
        if (!e.isCancelled()) p.inventory.held = slot;
    }

    /** The player walks there; landing lower on the ground hurts by (fall distance - 3), as in Minecraft. */
    static void move(SPlayer p, String[] w) {
        Location from = p.getLocation();
        Location to = new Location(p.getWorld(), dec(w, 2), dec(w, 3), dec(w, 4),
                w.length >= 7 ? (float) dec(w, 5) : from.getYaw(), w.length >= 7 ? (float) dec(w, 6) : from.getPitch());
        int teleports = p.teleports;
        PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
        p.s.callEvent(e);
        if (e.isCancelled() || p.teleports != teleports) return;
        to = e.getTo();
        p.loc = new Location(p.getWorld(), to.getX(), to.getY(), to.getZ(), to.getYaw(), to.getPitch());
        if (to.getY() < from.getY() && !p.flying) p.fallDistance += (float) (from.getY() - to.getY());
        if (!p.isOnGround() || p.fallDistance == 0) return;
        PotionEffect jump = p.getPotionEffect(PotionEffectType.JUMP_BOOST);
        double damage = Math.ceil(p.fallDistance - 3 - (jump == null ? 0 : jump.getAmplifier() + 1));
        p.fallDistance = 0;
        if (damage > 0 && !p.hasPotionEffect(PotionEffectType.SLOW_FALLING)) p.hurt(new EntityDamageEvent(p, DamageCause.FALL, damage));
    }

    private static String item(int slot, ItemStack i) {
        String name = i.hasItemMeta() && i.getItemMeta().hasDisplayName() ? " \"" + i.getItemMeta().getDisplayName() + "\"" : "";
        return slot + ":" + i.getType() + (i.getAmount() != 1 ? " x" + i.getAmount() : "") + name;
    }

    private static String items(ItemStack[] items, int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i < to; i++) if (items[i] != null) list.add(item(i, items[i]));
        return list.isEmpty() ? "empty" : String.join(", ", list);
    }

    /** Prints what the player has and sees, on lines starting with "[look]". */
    static void look(SPlayer p) {
        StandinServer s = p.s;
        Location l = p.getLocation();
        s.print(String.format(java.util.Locale.ROOT, "[look] %s at %s %.2f %.2f %.2f yaw %.1f pitch %.1f, velocity %.2f %.2f %.2f, health %.1f/%.1f, %s%s%s",
                p.name, p.getWorld().getName(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch(),
                p.velocity.getX(), p.velocity.getY(), p.velocity.getZ(), p.health, p.maxHealth(), p.mode,
                p.sneaking ? ", sneaking" : "", p.flying ? ", flying" : ""));
        List<String> effects = new ArrayList<>();
        for (PotionEffect e : p.getActivePotionEffects())
            effects.add(e.getType().getName() + " " + (e.getAmplifier() + 1) + (e.isInfinite() ? "" : " (" + e.getDuration() + " ticks)"));
        s.print("[look] effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        ItemStack[] inv = p.inventory.items;
        s.print("[look] hotbar (held " + p.inventory.getHeldItemSlot() + "): " + items(inv, 0, 9));
        s.print("[look] inventory: " + items(inv, 9, 41));
        if (p.view.crafting()) s.print("[look] view: none");
        else s.print("[look] view \"" + p.view.getTitle() + "\": " + items(p.view.top.items, 0, p.view.top.items.length));
        List<String> sidebar = ((SScoreboard) p.getScoreboard()).sidebar();
        s.print("[look] sidebar: " + (sidebar.isEmpty() ? "none" : sidebar.get(0)));
        for (String line : sidebar.subList(Math.min(1, sidebar.size()), sidebar.size())) s.print("[look]   " + line);
        List<String> bars = new ArrayList<>();
        for (SBossBar b : p.bossBars) if (b.isVisible()) bars.add(SPlayer.oneLine(b.getTitle()) + " (" + Math.round(b.getProgress() * 100) + "%)");
        s.print("[look] bossbars: " + (bars.isEmpty() ? "none" : String.join(", ", bars)));
    }
}
