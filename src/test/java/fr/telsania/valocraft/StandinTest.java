package fr.telsania.valocraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandinServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the plugin's tests: the stand-in server loads ValoCraft from its built classes (plugin.yml and all),
 * as it loads a jar from plugins/, and each test drives it through console lines.
 */
public abstract class StandinTest {

    @TempDir protected File root;
    protected StandinServer server;

    @BeforeEach
    void startServer() throws Exception { start(); }

    @AfterEach
    void stopServer() { if (server != null) server.stop(); server = null; }

    /** Starts (or, after stop(), starts again) the server in the same folder. */
    protected void start() throws Exception {
        File classes = new File(ValoCraft.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        server = StandinServer.start(root, classes);
    }

    /** Stops then starts the server again, as an admin restarting it. */
    protected void restart() throws Exception {
        server.stop();
        start();
    }

    /** Runs the console lines in order and returns every line printed meanwhile. */
    protected List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(server.exec(line));
        return out;
    }

    /** True when one printed line contains the text. */
    protected static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }
}
