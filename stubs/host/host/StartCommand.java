// The start command's runner (run.sh): under Robolectric, the host launches the app and performs
// the action lines of the file named by -Dactions, printing what a person sees after each one.
package host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartCommand {
    @BeforeClass
    public static void startBackend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void run() throws Exception {
        PrintStream out = new PrintStream(Files.newOutputStream(Paths.get("target/start-command.out")), true, "UTF-8");
        Host host = Host.launch();
        out.print("== start\n" + host.screen());
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("actions")), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.trim().startsWith("#"))
                    continue;
                boolean done = host.perform(line);
                out.print("== " + line.trim() + (done ? "" : "   (nothing to act on)") + "\n" + host.screen());
            }
        } catch (Throwable e) {
            out.print("== the app failed:\n");
            e.printStackTrace(out);
            throw e;
        } finally {
            out.close();
        }
    }
}
