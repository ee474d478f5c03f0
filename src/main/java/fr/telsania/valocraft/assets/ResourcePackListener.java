package fr.telsania.valocraft.assets;

import fr.telsania.valocraft.ValoCraft;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Envoie à la connexion le resource pack des modèles de VCAssets (customModelData),
 * si config.yml en donne un (resource-pack.url). Vide = rien n'est envoyé.
 */
public class ResourcePackListener implements Listener {

    private final ValoCraft plugin;

    public ResourcePackListener(ValoCraft plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        String url = plugin.getConfig().getString("resource-pack.url", "");
        if (url == null || url.isBlank()) return;
        e.getPlayer().setResourcePack(url);
    }
}
