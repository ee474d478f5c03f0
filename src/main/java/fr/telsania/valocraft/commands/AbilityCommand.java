/*
 * Handles the /abilities command: a player sender is handed to AbilityManager, which opens the
 * menu, and any other sender gets an error message.
 */
package fr.telsania.valocraft.commands;

import fr.telsania.valocraft.ValoCraft;
import fr.telsania.valocraft.abilities.AbilityManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /abilities : ouvre le menu des abilities.
 */
public class AbilityCommand implements CommandExecutor {

    private final ValoCraft      plugin;
    private final AbilityManager abilityManager;

    public AbilityCommand(ValoCraft plugin, AbilityManager abilityManager) {
        this.plugin         = plugin;
        this.abilityManager = abilityManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Returning true here still stops Bukkit from printing the command's usage text for the
        // console or a command block.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cPlayers only.");
            return true;
        }
        abilityManager.openAbilityMenu(player);
        return true;
    }
}
