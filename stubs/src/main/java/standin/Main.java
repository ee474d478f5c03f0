// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * java -jar standin-server-1.21.jar [folder [extra plugin files...]]: starts the server in the folder (default:
 * the current one), reads console lines from standard input, prints each output line as it comes, and
 * stops at "stop" or at the end of the input.
 */
public final class Main {
    private Main() { }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : ".");
        File[] extra = new File[Math.max(0, args.length - 1)];
        for (int i = 1; i < args.length; i++) extra[i - 1] = new File(args[i]);
        StandinServer.echo = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandinServer s = StandinServer.start(root, extra);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!s.isStopped() && (line = in.readLine()) != null) s.exec(line);
        s.stop();
        StandinServer.echo.flush();
        System.exit(0);
    }
}
