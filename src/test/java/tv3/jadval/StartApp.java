/*
 * Boots the app as a user would see it and prints what the first screen shows. It starts the test
 * game server, registers Picasso's content provider, optionally presets a signed-in number, then
 * runs Launcher and builds the activity it starts from that intent. print walks the view tree and
 * lists every text view with its text, or its hint when the text is empty.
 */
package tv3.jadval;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;
import tv3.jadval.activity.Launcher;

/**
 * Starts the app as Android would: the stand-in game server, then the launcher activity, and
 * prints the screen that opens with the texts it shows. Not part of the test run; see README.
 * With -Dmsisdn=NUMBER it starts as that number, already signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start(GameServer.PORT);
        // Picasso takes its context from this provider, so it is set up before any screen can load
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String msisdn = System.getProperty("msisdn");
        if (msisdn != null)
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("msisdn", msisdn).putBoolean("login", true).commit();
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Launcher only starts the next screen and finishes; Robolectric records the intent
        // instead of opening it, so the screen is built here from that same intent.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The class named in the intent's component is loaded by name, so this works whether
        // Launcher chose Login or MainMenu.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field still prints its hint, so a blank input box shows its prompt.
            CharSequence shown = TextUtils.isEmpty(text.getText()) ? text.getHint() : text.getText();
            if (!TextUtils.isEmpty(shown))
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
