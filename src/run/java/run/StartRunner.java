/*
 * Drives a whole app start inside one JUnit test. start launches the first activity, then ticks
 * the main looper in 100 ms steps. After each tick it answers a new permission request, launches
 * what the app started and tears down finishing activities. stack holds the back stack with the
 * top activity last, and both launch and the teardown keep that order. When the ticks run out or
 * the stack empties, it prints the screen, any shown dialogs and the latest toast.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The host's part of a start: launches the LAUNCHER activity (or delivers the VIEW intent of a link),
 * starts the activities the app starts, allows the permissions it asks for, runs the main looper,
 * then prints what is on screen. {@link Native} also draws it to target/start-screen.png; Robolectric's
 * native graphics run no circular reveal to its end, so the first screen keeps its texts hidden there.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    /** The same start with Robolectric's native graphics, which can draw the screen. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Native extends StartRunner {
    }

    /**
     * Activity controllers in start order; the last entry is the activity on top, which top()
     * reads.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The request last answered, compared by reference so a request still reported on later ticks
     * is not answered again.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        // Started before the first activity so the server is up when the app's setup runs.
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("start.link", "");
        launch(link.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
        // With the default 10 seconds this gives 100 ticks of 100 ms of looper time each; the loop
        // ends early once every activity is gone.
        for (long i = Long.getLong("start.seconds", 10) * 10; i > 0 && !stack.isEmpty(); i--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor moves only the looper's simulated clock, so this real pause gives work on
            // other threads time to finish and post back.
            Thread.sleep(20);
            Activity top = top();
            ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                System.out.println("[allow] " + Arrays.toString(asked.requestedPermissions));
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested
                // permission is reported as allowed.
                int[] granted = new int[asked.requestedPermissions.length];
                top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, next); // Robolectric hands the latest first
            }
            // Launching oldest first leaves the most recently started activity on top, as on a
            // device.
            for (Intent next : started) {
                launch(next);
            }
            // Walking from the top down means removing entry k never shifts an entry still to be
            // checked; only when the top entry goes is the one beneath restarted and resumed.
            for (int k = stack.size() - 1; k >= 0; k--) {
                if (stack.get(k).get().isFinishing()) {
                    boolean wasTop = k == stack.size() - 1;
                    stack.remove(k).pause().stop().destroy();
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
            }
        }
        System.out.println("[server] " + StandInServer.log());
        if (stack.isEmpty()) {
            System.out.println("[closed] the program finished its last screen");
            return;
        }
        View screen = top().getWindow().getDecorView();
        System.out.println("== " + top().getClass().getSimpleName());
        print(screen, "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (this instanceof Native) {
            screenshot(screen);
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Starts an activity of this app as Android would, or names the outside app it is meant for. */
    private void launch(Intent intent) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the system's permission dialog: answered above
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Explicit intents keep their component, and implicit ones, such as a link's VIEW intent,
        // are resolved through the package manager; one that resolves to nothing is only printed.
        ResolveInfo resolved = intent.getComponent() == null ? pm.resolveActivity(intent, 0) : null;
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : resolved != null ? resolved.activityInfo.name : null;
        if (name == null) {
            System.out.println("[outside app] " + intent);
            return;
        }
        if (resolved != null) {
            // A copy gets the resolved component so getActivityInfo below and the new activity see
            // an explicit intent.
            intent = new Intent(intent).setClassName(resolved.activityInfo.packageName, name);
        }
        ActivityInfo info = pm.getActivityInfo(intent.getComponent(), 0);
        // FLAG_ACTIVITY_CLEAR_TASK empties the whole stack, top first, before the new activity is
        // created.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
        }
        // When the same class is already on top and is singleTop, by manifest or by flag, the
        // existing instance gets onNewIntent between pause and resume, and no new instance is
        // created.
        if (!stack.isEmpty() && top().getClass().getName().equals(name)
                && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
            stack.get(stack.size() - 1).pause().newIntent(intent).resume();
            return;
        }
        // The order of pausing the one below, creating the new one, then stopping the one below
        // follows Android's lifecycle when one activity starts another.
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        System.out.println("[start] " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    /**
     * Skips a view that is not shown together with its whole subtree, prints non-empty texts, and
     * keeps one indent, so the output is a flat list in layout order.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Draws the decor view, then each shown dialog centred over it; a 480 wide screen and a 320
     * wide dialog give an x offset of 80.
     */
    private static void screenshot(View screen) {
        File file = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // Math.max keeps both sizes at least 1, since createBitmap rejects a zero width or
            // height.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View d = dialog.getWindow().getDecorView();
                if (dialog.isShowing() && d.getWidth() > 0) {
                    canvas.save();
                    canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
                    d.draw(canvas);
                    canvas.restore();
                }
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("[screenshot] " + file);
        } catch (Exception | LinkageError e) {
            System.out.println("[screenshot] not drawn: " + e);
        }
    }
}
