/*
 * Sends anti-cheat messages to two places: the server logger, at info level for logInfo and
 * warning level for detections and actions, and the plugin's log file. Each public method builds a
 * one-line text, then writeToFile adds a timestamp and a type tag and appends it.
 */
package fr.telsania.valocraft.anticheat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Écrit chaque événement de l'anti-cheat dans le log du serveur et, horodaté, dans
 * anticheat.log du dossier du plugin.
 */
public class AntiCheatLogger {

    private final File logFile;
    private final Logger serverLogger;

    public AntiCheatLogger(File dataFolder, Logger serverLogger) {
        this.serverLogger = serverLogger;
        // Le dossier n'existe pas encore au tout premier démarrage.
        if (!dataFolder.exists()) dataFolder.mkdirs();
        this.logFile = new File(dataFolder, "anticheat.log");
    }

    public void logInfo(String message) {
        serverLogger.info("[AntiCheat] " + message);
        writeToFile("INFO", message);
    }

    public void logDetection(String playerName, String detection, String detail, int totalPoints) {
        // For example logDetection("p1", "Reach", "4.2 blocks", 12) gives "p1 - Reach (4.2 blocks)
        // total: 12 pts".
        String line = playerName + " - " + detection + " (" + detail + ") total: " + totalPoints + " pts";
        serverLogger.warning("[AntiCheat] " + line);
        writeToFile("DETECTION", line);
    }

    public void logAction(String playerName, String action, String detail) {
        String line = playerName + " - " + action + " : " + detail;
        serverLogger.warning("[AntiCheat] " + line);
        writeToFile("ACTION", line);
    }

    // Synchronized so two lines never mix in the file.
    private synchronized void writeToFile(String type, String message) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe; the
        // time is local, to the second.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The file is reopened in append mode as UTF-8 on each call and closed by
        // try-with-resources, so nothing stays open between lines.
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, StandardCharsets.UTF_8, true))) {
            out.println("[" + time + "] [" + type + "] " + message);
        } catch (IOException e) {
            // A failed write is only reported to the server log; the line is not retried.
            serverLogger.warning("[AntiCheat] Impossible d'écrire dans " + logFile.getName() + " : " + e.getMessage());
        }
    }
}
