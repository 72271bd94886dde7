package run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the program under Robolectric as its host: {@code Start [https://links.example/<token>]};
 * {@code -Dstart.screenshot=true} runs it with native graphics and draws target/start-screen.png.
 * The work is done by {@link StartRunner}, which Robolectric has to load; it is kept out of the tests.
 */
public final class Start {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.link", args[0]);
        }
        Result result = JUnitCore.runClasses(Boolean.getBoolean("start.screenshot")
                ? StartRunner.Native.class : StartRunner.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
