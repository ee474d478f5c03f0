// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** The meta of an item: name, lore, custom model data, enchantments, flags, persistent data. */
public class SItemMeta implements ItemMeta {
    String name;
    List<String> lore;
    Integer model;
    Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    Data data = new Data();

    public boolean isEmpty() {
        return name == null && lore == null && model == null && enchants.isEmpty() && flags.isEmpty() && data.map.isEmpty();
    }

    public boolean hasDisplayName() { return name != null; }
    public String getDisplayName() { return name == null ? "" : name; }
    public void setDisplayName(String n) { name = n; }
    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> l) { lore = l == null || l.isEmpty() ? null : new ArrayList<>(l); }
    public boolean hasCustomModelData() { return model != null; }

    public int getCustomModelData() {
        if (model == null) throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        return model;
    }

    public void setCustomModelData(Integer data) { model = data; }

    public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < e.getStartLevel() || level > e.getMaxLevel())) return false;
        Integer old = enchants.put(e, level);
        return old == null || old != level;
    }

    public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public SItemMeta clone() {
        try {
            SItemMeta m = (SItemMeta) super.clone();
            if (lore != null) m.lore = new ArrayList<>(lore);
            m.enchants = new LinkedHashMap<>(enchants);
            m.flags = EnumSet.copyOf(flags);
            m.data = new Data();
            m.data.map.putAll(data.map);
            return m;
        } catch (CloneNotSupportedException e) { throw new Error(e); }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SItemMeta m && m.getClass() == getClass() && Objects.equals(name, m.name) && Objects.equals(lore, m.lore)
                && Objects.equals(model, m.model) && enchants.equals(m.enchants) && flags.equals(m.flags)
                && data.map.equals(m.data.map);
    }

    @Override
    public int hashCode() { return Objects.hash(name, lore, model, enchants, flags, data.map); }

    @Override
    public String toString() {
        return "meta{" + (name != null ? "name=" + name : "") + (lore != null ? ", lore=" + lore : "") + (model != null ? ", model=" + model : "")
                + (enchants.isEmpty() ? "" : ", enchants=" + enchants.size()) + (flags.isEmpty() ? "" : ", flags=" + flags) + (data.map.isEmpty() ? "" : ", data=" + data.map) + "}";
    }

    /** Persistent data: values by key, read back with the type they were stored with. */
    static class Data implements PersistentDataContainer {
        final Map<NamespacedKey, Object> map = new LinkedHashMap<>();

        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            if (key == null || type == null || value == null) throw new IllegalArgumentException("The key, type and value cannot be null");
            // The value is stored as given, not turned into its primitive form, and get checks
            // only the complex class. So a value stored as BOOLEAN and read as BYTE throws here,
            // while Bukkit keeps both as a byte and returns it. The type's toPrimitive is also
            // never called, so a custom type's own checks don't run on set.
            map.put(key, value);
        }

        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object v = map.get(key);
            if (v == null) return null;
            if (!type.getComplexType().isInstance(v))
                throw new IllegalArgumentException("The found tag instance (" + v.getClass().getSimpleName() + ") cannot store " + type.getComplexType().getSimpleName());
            return type.getComplexType().cast(v);
        }
    }
}
