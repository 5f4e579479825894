/*
 * Sends the typed code and a phone number to VerifyOTP and routes on the reply. Status 1 stores
 * login = true, which Launcher reads on the next start, and opens MainMenu; any other status
 * stores the server's Message in msg and shows it in a dialog. The reply arrives on an OkHttp
 * thread, so both outcomes go through mHandler to the main looper, and msg is written before the
 * post so the dialog reads the new text. getMsisdn is the one place that chooses the number, and
 * subclasses replace it.
 */
package tv3.jadval.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv3.jadval.R;
import tv3.jadval.constant.Urls;

/**
 * Takes the code sent by SMS and confirms it with VerifyOTP. Status 1 signs the user in and opens
 * MainMenu; otherwise the server's Message is shown. The number comes in the "msisdn" extra.
 */
public class Verify extends AppCompatActivity {
    EditText codeInput;
    Button verifyButton;
    /**
     * Last Message from the server, written before each failure post and read only by the handler.
     */
    String msg = "";
    Typeface typeface;
    Typeface buttonTypeface;
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        codeInput = findViewById(R.id.edit_code);
        verifyButton = findViewById(R.id.verify_taeed);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/laleh.ttf");
        // A separate font for the button; the dialog uses the laleh typeface.
        buttonTypeface = Typeface.createFromAsset(getAssets(), "fonts/myriad_bold.otf");
        codeInput.setTypeface(typeface);
        verifyButton.setTypeface(buttonTypeface);

        // what 1 opens the menu; any other code shows msg.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The else branch covers every code other than 1; 0 is the one posted.
                if (message.what == 1) {
                    startActivity(new Intent(Verify.this, MainMenu.class));
                    // Finishing removes this screen, so Back from MainMenu does not return to code
                    // entry.
                    finish();
                } else {
                    new MaterialDialog.Builder(Verify.this)
                            .title(msg)
                            .typeface(typeface, typeface)
                            .positiveText(R.string.yes)
                            .show();
                }
            }
        };

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent exactly as typed; an empty code is still posted to the server.
                verify(codeInput.getText().toString());
            }
        });
    }

    String getMsisdn() {
        // Null when the intent has no msisdn extra; JSONObject.put with a null value then leaves
        // msisdn out of the body.
        return getIntent().getStringExtra("msisdn");
    }

    private void verify(String code) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("msisdn", getMsisdn());
            jo.put("Code", code);
        } catch (JSONException e) {
            Log.e("json_e", e.toString());
        }
        Urls.post(this, "VerifyOTP", jo, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply, like a network failure, shows nothing and leaves the button
                // ready for another try.
                if (response.isSuccessful()) {
                    try {
                        JSONObject Jobject = new JSONObject(response.body().string());
                        if (Jobject.getInt("Status") == 1) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            // commit is synchronous, so the flag is stored before MainMenu opens.
                            editor.putBoolean("login", true);
                            editor.commit();
                            mHandler.obtainMessage(1).sendToTarget();
                        } else {
                            // getString throws if Message is missing; then only a log line results
                            // and no dialog opens.
                            msg = Jobject.getString("Message");
                            mHandler.obtainMessage(0).sendToTarget();
                        }
                    } catch (JSONException e) {
                        Log.e("e", e.toString());
                    }
                }
            }
        });
    }
}
