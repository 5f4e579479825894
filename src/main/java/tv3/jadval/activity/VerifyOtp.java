/*
 * Changes only where the number comes from: the stored msisdn preference, or "" when none is
 * stored, instead of the intent extra; the request and routing stay Verify's.
 */
package tv3.jadval.activity;

import android.preference.PreferenceManager;

/**
 * The same code-entry screen as Verify, for a number that SendOTP was asked for; Login starts it
 * without extras, so the number is the one it stored under "msisdn".
 */
public class VerifyOtp extends Verify {

    @Override
    String getMsisdn() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("msisdn", "");
    }
}
