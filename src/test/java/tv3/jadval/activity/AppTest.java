/*
 * The base for the screen tests. Each test gets a new game server on GameServer.PORT, stopped
 * afterwards, and the helpers drive Robolectric activities against it. Network replies come back
 * on OkHttp threads and post to the main looper, so tests use waitFor to run that looper until the
 * expected state appears, and next to follow an activity's startActivity call into a real
 * activity. Tests and app share preferences through the application context.
 */
package tv3.jadval.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * Runs the app's screens under Robolectric against a fresh stand-in game server per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(GameServer.PORT);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Signs in as a number the server knows. */
    static void signIn(String msisdn) {
        prefs().edit().putString("msisdn", msisdn).putBoolean("login", true).commit();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep make the ten seconds; each round first runs queued
        // main-thread messages, such as work posted by handlers.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the activity to start another screen and opens it. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] intent = new Intent[1];
        // The lambda writes into a one-element array because a local it captures must be
        // effectively final.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen is already showing.
        return Robolectric.buildActivity(type, intent[0]).setup();
    }

    /** Presses the keys of the question screen's keyboard that carry the word's letters. */
    static void type(Activity screen, String word) {
        for (char letter : word.toCharArray())
            for (int k = 1; k <= 32; k++) {
                // getIdentifier returns 0 for a missing id and findViewById then gives null, so
                // every key from k1 to k32 must exist.
                Button key = screen.findViewById(screen.getResources().getIdentifier("k" + k, "id", screen.getPackageName()));
                if (key.getText().toString().equals(String.valueOf(letter)))
                    key.performClick();
            }
    }

    static String cell(Activity screen, int i) {
        // Reads the text of the cell view with id a<i>t; index 0 reads a0t.
        return ((TextView) screen.findViewById(screen.getResources().getIdentifier("a" + i + "t", "id", screen.getPackageName()))).getText().toString();
    }

    static Dialog dialog() {
        // The latest dialog shown anywhere in the test, not tied to one screen.
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the pool was released: its player state is PLAYER_STATE_RELEASED, 0. */
    static boolean released(Object soundPool) {
        return (int) ReflectionHelpers.getField(soundPool, "mState") == 0;
    }

    static JSONObject user(String msisdn) {
        // Reads the server's stored user record directly; null when the number is unknown.
        return server.data.optJSONObject("users").optJSONObject(msisdn);
    }
}
