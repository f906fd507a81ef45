/*
 * Runs a script of Unity calls against an activity under Robolectric and prints what comes back,
 * and also supplies the system and user actions that the tests use. main runs start as a JUnit
 * test. start builds the activity named by the activity property, reads the file named by calls
 * line by line, and hands each line either to host or to call. After each line, settle runs the
 * main looper and pending AsyncTasks. Then each newly started activity is printed and pushed to
 * the front of started, so the authorize action finds the newest page first.
 */
package com.DalleRen.PuzzleSchoolGame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.account.openauth.AuthorizeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start: creates an activity under Robolectric as Unity would (-Dactivity, by default the
 * program's MiJiaSDKUtil), runs Unity's calls on it from a file (-Dcalls), and prints each return
 * value, each UnitySendMessage and each activity that the app starts. Lines starting with "host" do
 * what the system and the user do; the README gives the syntax. The tests share its host actions.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    public static void main(String[] args) {
        // JUnitCore honours @RunWith, which gives start the Robolectric environment that a plain
        // main would lack.
        Result result = JUnitCore.runClasses(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with status 0 only when the run had no failure, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Sends Log output to stdout so the app's logs interleave with the printed calls.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(Class.forName(System.getProperty("activity")).asSubclass(Activity.class)).setup();
        List<Intent> started = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // A blank line splits into one empty word, so the check below skips it along with #
            // comments.
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("host")) {
                host(words[1], words[2], started);
            } else {
                call(words);
            }
            // Settles before reading the started activities, so pages started from this line's
            // callbacks or AsyncTasks are printed under it.
            settle();
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Newest first: host authorize scans from the front and so picks the most recently
                // started page.
                started.add(0, intent);
                System.out.println("started " + intent.toUri(0));
            }
        }
    }

    /** Calls a method of the current activity, or a static one of a named class, with the words as arguments. */
    private static void call(String[] words) throws Exception {
        int dot = words[0].lastIndexOf('.');
        // Without a dot the word names a method of the current activity's class; with one, the
        // part before the last dot is loaded as a class.
        Class<?> owner = dot < 0 ? UnityPlayer.currentActivity.getClass() : Class.forName(words[0].substring(0, dot));
        // Takes the first public method with that name in getMethods order; overloads are not told
        // apart.
        for (Method method : owner.getMethods()) {
            if (!method.getName().equals(words[0].substring(dot + 1))) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            // i walks the parameters and next walks the words after the method name; Activity
            // parameters take the current activity without using a word.
            for (int i = 0, next = 1; i < types.length; i++) {
                if (types[i] == Activity.class) {
                    args[i] = UnityPlayer.currentActivity;
                } else {
                    String word = words[next++];
                    // byte[] parameters take hex, so 0a0b0c becomes {10, 11, 12}, and a word of
                    // two quote marks stands for the empty string. Anything else is passed as a
                    // String, so invoke rejects any parameter type other than String, byte[] and
                    // Activity.
                    args[i] = types[i] == byte[].class ? HexFormat.of().parseHex(word) : word.equals("\"\"") ? "" : word;
                }
            }
            // Static methods get a null receiver; instance methods run on whatever activity
            // UnityPlayer currently holds.
            Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : UnityPlayer.currentActivity, args);
            if (method.getReturnType() != void.class) {
                System.out.println("returned " + result);
            }
            return;
        }
        // Reached only when no public method has that name.
        throw new NoSuchMethodException(words[0]);
    }

    /** What the system or the user does: see the README. */
    public static void host(String what, String how, List<Intent> started) throws Exception {
        // Only authorize reads started, so the tests pass null for the other actions.
        switch (what) {
            case "bluetooth":
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(how.equals("on"));
                break;
            case "location":
                // on sets high-accuracy mode, and any other word turns location off.
                Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                        how.equals("on") ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
                break;
            case "prompt":
                // Answers the newest Bluetooth enable request with OK for ok, and with cancel for
                // any other word.
                shadowOf(UnityPlayer.currentActivity).receiveResult(startedForResult(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        how.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                break;
            case "permission":
                answerPermission(how);
                break;
            case "authorize":
                for (Intent intent : started) {
                    // The first match in started is the newest authorize page, because start
                    // prepends each page.
                    if (AuthorizeActivity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()))) {
                        openAuthorizePage(intent, how.equals("signin"));
                        return;
                    }
                }
                throw new IllegalStateException("no authorize page was started");
            case "wait":
                // Advances the main looper's clock by that many seconds, which runs delayed tasks
                // such as a search timeout.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(how)));
                break;
            default:
                throw new IllegalArgumentException(what);
        }
    }

    /** Opens the authorize page of that Intent; the user signs in on it, or closes it. */
    public static void openAuthorizePage(Intent intent, boolean signIn) throws Exception {
        // Builds the page with the same Intent the app started, so the page sees the app's extras.
        ActivityController<? extends AuthorizeActivity> page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(AuthorizeActivity.class), intent).setup();
        if (signIn) {
            page.get().signIn();
        }
        // Whether or not signIn ran, the page is then paused, stopped and destroyed; without
        // signIn this is a page closed without signing in.
        page.pause().stop().destroy();
    }

    /** Answers the permission dialog: "grant", "deny", or "never" (deny and don't ask again). */
    public static void answerPermission(String how) {
        Intent request = startedForResult("android.content.pm.action.REQUEST_PERMISSIONS");
        // The names come from the request itself, so the answer covers exactly the permissions
        // asked for.
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every permission gets the same answer; there is no partial grant.
        Arrays.fill(results, how.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String name : names) {
            if (how.equals("grant")) {
                // Also granting in the shadow makes later permission checks see the permission as
                // held.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(name);
            }
            // The rationale flag is set only for deny. That is what separates deny from never:
            // both report denied, but never also clears the rationale.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(name, how.equals("deny"));
        }
        // Delivered as an activity result that carries the names and the result for each name.
        shadowOf(UnityPlayer.currentActivity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The latest Intent with that action that the current activity started for a result. */
    private static Intent startedForResult(String action) {
        Intent found = null;
        // Drains the whole queue and keeps the last match, so older requests are consumed and
        // ignored; returns null when none had that action.
        for (IntentForResult next; (next = shadowOf(UnityPlayer.currentActivity).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(next.intent.getAction())) {
                found = next.intent;
            }
        }
        return found;
    }

    /** Runs the main looper and waits for the AsyncTasks started so far, up to 2 s for each round. */
    public static void settle() throws InterruptedException {
        // Three rounds let an AsyncTask started from another task's callback also finish, up to
        // that depth.
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
            // every task queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // A round that times out after 2 s is not reported; settle simply carries on.
            done.await(2, TimeUnit.SECONDS);
        }
        // A last idle delivers the onPostExecute calls that the final round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
