/*
 * Routes on the stored "login" flag, which Verify sets after a successful code check, with false
 * as the default so a first run goes to Login. It finishes at once, so Back from the opened screen
 * does not land here.
 */
package tv3.jadval.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's start: MainMenu once the user has signed in, else Login.
 */
public class Launcher extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean login = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("login", false);
        startActivity(new Intent(this, login ? MainMenu.class : Login.class));
        finish();
    }
}
