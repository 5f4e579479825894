package tv3.jadval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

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

    @Test
    public void newNumberGetsCodeAndReachesMenu() throws Exception {
        Login login = login("09351234567");
        VerifyOtp verify = next(login, VerifyOtp.class);
        ((EditText) verify.findViewById(R.id.edit_code)).setText(server.codes.get("09351234567"));
        verify.findViewById(R.id.verify_taeed).performClick();
        next(verify, MainMenu.class);
        assertTrue(prefs().getBoolean("login", false));
        assertTrue(server.data.getJSONObject("users").has("09351234567"));
    }
}
