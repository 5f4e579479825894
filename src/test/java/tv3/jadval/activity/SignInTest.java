/*
 * Walks the sign-in path. The login screen checks the number locally and asks the server for a
 * code, then opens Verify for a known number or VerifyOtp for a new one. Entering the code kept in
 * server.codes leads to the main menu. Also covers the launcher's choice between login and menu.
 */
package tv3.jadval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tv3.jadval.R;

public class SignInTest extends AppTest {

    private Login login(String number) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_number)).setText(number);
        login.findViewById(R.id.login_taeed).performClick();
        return login;
    }

    private Verify confirm(Verify verify, String code) {
        ((EditText) verify.findViewById(R.id.edit_code)).setText(code);
        verify.findViewById(R.id.verify_taeed).performClick();
        return verify;
    }

    @Test
    public void newNumberGetsCodeAndReachesMenu() throws Exception {
        Login login = login("09351234567");
        // confirm takes a Verify, so VerifyOtp shares that screen's fields and button.
        VerifyOtp verify = next(login, VerifyOtp.class).get();
        next(confirm(verify, server.codes.get("09351234567")), MainMenu.class);
        assertTrue(prefs().getBoolean("login", false));
        // The server's VerifyOTP adds the record, copied from NewUser, only after the code
        // matches.
        assertTrue(server.data.getJSONObject("users").has("09351234567"));
    }

    @Test
    public void knownNumberGoesToVerifyWithItsNumber() throws Exception {
        Verify verify = next(login("09121234567"), Verify.class).get();
        assertEquals("09121234567", verify.getIntent().getStringExtra("msisdn"));
        next(confirm(verify, server.codes.get("09121234567")), MainMenu.class);
    }

    @Test
    public void wrongCodeShowsMessageAndStays() throws Exception {
        // Server codes are 1000 + nextInt(9000), that is 1000 to 9999, so "0000" never matches.
        Verify verify = confirm(next(login("09121234567"), Verify.class).get(), "0000");
        waitFor(() -> dialog() != null);
        assertEquals("کد وارد شده درست نیست", ((MaterialDialog) dialog()).getTitleView().getText().toString());
        assertFalse(verify.isFinishing());
        assertFalse(prefs().getBoolean("login", false));
    }

    @Test
    public void emptyOrOtherOperatorNumberIsRefusedLocally() throws Exception {
        // An empty number, a 0920 number and a ten-digit one are each refused before any request.
        for (String number : new String[]{"", "09201234567", "0912123456"}) {
            Login login = login(number);
            assertEquals(login.getString(R.string.wrong_number), ShadowToast.getTextOfLatestToast());
            // Lets any request that may have started finish before checking that no screen was
            // opened.
            Thread.sleep(200);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // No code was recorded, so no accepted CheckUser or SendOTP came from these attempts.
        assertTrue(server.codes.isEmpty());
    }

    @Test
    public void numberIsAcceptedWithCountryCodeOrWithoutZero() throws Exception {
        next(login("+989351234567"), VerifyOtp.class);
        next(login("9011234567"), VerifyOtp.class);
        // Codes are keyed by the number as typed, so each form reached the server unchanged.
        assertTrue(server.codes.containsKey("+989351234567"));
        assertTrue(server.codes.containsKey("9011234567"));
    }

    @Test
    public void launcherOpensLoginThenMenuAfterSignIn() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // With no login, the launcher opens Login and finishes itself.
        assertEquals(Login.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        signIn("09121234567");
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(MainMenu.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
