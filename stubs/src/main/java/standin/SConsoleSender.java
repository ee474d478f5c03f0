// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/** The console: what it is sent prints as "[console] text". */
final class SConsoleSender implements ConsoleCommandSender {
    private final StandinServer server;

    SConsoleSender(StandinServer server) { this.server = server; }

    @Override public void sendMessage(String message) { server.print("[console] " + message); }
    @Override public Server getServer() { return server; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean isOp() { return true; }
    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
    @Override public boolean hasPermission(String name) { return server.permissionDefault(name, true); }
}
