// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots of items. getItem gives the stored stack itself, setItem stores a copy; empty slots are null. */
public class SInventory implements Inventory {
    final InventoryHolder holder;
    final String title;
    final InventoryType type;
    final ItemStack[] items;
    final List<HumanEntity> viewers = new ArrayList<>();

    /** A chest-like inventory, as Server.createInventory makes. */
    public SInventory(InventoryHolder holder, int size, String title) {
        // This constructor accepts any size, while Bukkit's createInventory allows only multiples
        // of 9 from 9 to 54 and throws IllegalArgumentException otherwise.
        this(holder, size, title == null ? "Chest" : title, InventoryType.CHEST);
    }

    SInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.title = title;
        this.type = type;
        items = new ItemStack[size];
    }

    /** Slots that addItem, contains, first and remove look at. */
    int storageSize() { return items.length; }

    static ItemStack copy(ItemStack s) { return s == null || s.isEmpty() ? null : s.clone(); }

    public int getSize() { return items.length; }
    public ItemStack getItem(int i) { return items[i]; }
    public void setItem(int i, ItemStack item) { items[i] = copy(item); }

    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < add.length; n++) {
            ItemStack item = add[n];
            // A null item fails here with a NullPointerException, while Bukkit rejects a null item
            // with an IllegalArgumentException.
            int amount = item.getAmount(), max = item.getMaxStackSize();
            for (int i = 0; i < storageSize() && amount > 0; i++)
                if (items[i] != null && items[i].isSimilar(item) && items[i].getAmount() < max) {
                    int put = Math.min(amount, max - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + put);
                    amount -= put;
                }
            for (int i = 0; i < storageSize() && amount > 0; i++)
                if (items[i] == null) {
                    items[i] = item.clone();
                    items[i].setAmount(Math.min(amount, max));
                    amount -= items[i].getAmount();
                }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }

    public ItemStack[] getContents() { return items.clone(); }

    public boolean contains(Material m) { return first(m) >= 0; }
    public boolean contains(ItemStack item) { return first(item) >= 0; }

    public int first(Material m) {
        for (int i = 0; i < storageSize(); i++) if (items[i] != null && items[i].getType() == m) return i;
        return -1;
    }

    public int first(ItemStack item) {
        for (int i = 0; i < storageSize(); i++) if (items[i] != null && items[i].equals(item)) return i;
        return -1;
    }

    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (items[i] == null) return i;
        return -1;
    }

    public void remove(Material m) {
        for (int i = 0; i < storageSize(); i++) if (items[i] != null && items[i].getType() == m) items[i] = null;
    }

    public void remove(ItemStack item) {
        for (int i = 0; i < storageSize(); i++) if (items[i] != null && items[i].equals(item)) items[i] = null;
    }

    public void clear(int i) { items[i] = null; }
    public void clear() { Arrays.fill(items, null); }
    public List<HumanEntity> getViewers() { return new ArrayList<>(viewers); }
    public InventoryHolder getHolder() { return holder; }

    /** 36 storage slots (0-8 the hotbar), then boots, leggings, chestplate, helmet (36-39) and the off hand (40). */
    static class OfPlayer extends SInventory implements PlayerInventory {
        int held;

        OfPlayer(SPlayer p) { super(p, 41, "Inventory", InventoryType.PLAYER); }

        @Override int storageSize() { return 36; }
        public ItemStack getItemInMainHand() { return orAir(items[held]); }
        public void setItemInMainHand(ItemStack s) { setItem(held, s); }
        public ItemStack getItemInOffHand() { return orAir(items[40]); }
        public void setItemInOffHand(ItemStack s) { setItem(40, s); }
        public int getHeldItemSlot() { return held; }

        public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            held = slot;
        }

        private static ItemStack orAir(ItemStack s) { return s != null ? s : new ItemStack(Material.AIR, 0); }
    }

    /** What a player sees: the top inventory over the player's own, numbered by raw slots. */
    static class View implements InventoryView {
        final SInventory top;
        final SPlayer player;

        View(SInventory top, SPlayer player) { this.top = top; this.player = player; }

        boolean crafting() { return top.type == InventoryType.CRAFTING; }
        public Inventory getTopInventory() { return top; }
        public Inventory getBottomInventory() { return player.getInventory(); }
        public HumanEntity getPlayer() { return player; }
        public String getTitle() { return top.title; }
        int countSlots() { return top.getSize() + (crafting() ? 41 : 36); }

        public Inventory getInventory(int raw) {
            if (raw < 0 || raw >= countSlots()) return null;
            return raw < top.getSize() ? top : player.getInventory();
        }

        /** Raw slot to the slot of its own inventory (the player's: 0-8 hotbar, 9-35 storage, 36-39 armour, 40 off hand). */
        public int convertSlot(int raw) {
            int n = top.getSize();
            if (raw < n) return raw;
            if (crafting()) {
                if (raw < 9) return 39 - (raw - 5);
                if (raw == 45) return 40;
                n = 9;
            }
            int slot = raw - n;
            return slot < 27 ? slot + 9 : slot - 27;
        }

        InventoryType.SlotType getSlotType(int raw) {
            if (getInventory(raw) == null) return InventoryType.SlotType.OUTSIDE;
            if (raw < top.getSize()) return !crafting() ? InventoryType.SlotType.CONTAINER : raw == 0 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
            int slot = convertSlot(raw);
            return slot < 9 ? InventoryType.SlotType.QUICKBAR : slot >= 36 && slot < 40 ? InventoryType.SlotType.ARMOR : InventoryType.SlotType.CONTAINER;
        }

        public ItemStack getItem(int raw) {
            Inventory inv = getInventory(raw);
            return inv == null ? null : inv.getItem(convertSlot(raw));
        }
    }
}
