/*
 * Takes a mobile number, saves it, checks it locally against Iranian operator prefixes through
 * PhoneNumberChecker, then asks the server whether the user exists. A CheckUser reply with Status
 * 1 opens Verify with the number; any other status triggers a SendOTP request, whose Status 1
 * opens VerifyOtp. Both requests run on OkHttp background threads. They report problems by writing
 * the shared msg field and posting message 1 to mHandler, which shows msg as a dialog title on the
 * main thread. mHandler is built in onResume, so it exists by the time the button can start a
 * request.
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
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv3.jadval.R;
import tv3.jadval.constant.Urls;
import tv3.jadval.model.PhoneNumberChecker;

public class Login extends AppCompatActivity {
    EditText numberInput;
    Button loginButton;
    /**
     * Text used as the dialog title; written on network threads just before mHandler is messaged.
     */
    String msg = "";
    /**
     * Number as typed, set by login and again from preferences by sendotp; Verify receives it as
     * the msisdn extra.
     */
    String msisdn = "";

    Typeface typeface;
    Typeface buttonTypeface;
    /**
     * Every dismiss call on this dialog is wrapped in a catch-all try, so any exception it raises
     * is swallowed.
     */
    MaterialDialog loading;

    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        numberInput = findViewById(R.id.edit_number);
        loginButton = findViewById(R.id.login_taeed);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The raw input is stored under msisdn before validation, so sendotp and
                // SignupActivity later read exactly what was typed, even when login rejects it.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("msisdn", numberInput.getText().toString());
                editor.commit();


                login(numberInput.getText().toString());
            }
        });
        typeface = Typeface.createFromAsset(getAssets(), "fonts/laleh.ttf");
        buttonTypeface = Typeface.createFromAsset(getAssets(), "fonts/myriad_bold.otf");
        numberInput.setTypeface(typeface);
        loginButton.setTypeface(buttonTypeface);
    }

    @Override
    protected void onResume() {
        // Recreated on every resume and bound to the main looper, so network callbacks can post
        // here to show UI. Every message shows msg as the title; the what code is not inspected.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {

                new MaterialDialog.Builder(Login.this)
                        .title(msg)
                        .typeface(typeface, typeface)
                        .positiveText(R.string.yes)
                        .show();
            }
        };
        super.onResume();
    }

    /**
     * Each caller overwrites postUrl and postBody before sending, so these initial values are not
     * what gets posted.
     */
    public String postUrl = "https://reqres.in/api/users/";
    public String postBody = "{\"name\": \"morpheus\",\"job\": \"leader\"}";

    void postRequest(String postUrl, String postBody) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(Urls.JSON, postBody);

        Request request = new Request.Builder()
                .url(postUrl)
                .header("token", getResources().getString(R.string.token))
                .post(body)
                .build();

        // A network failure shows net_error in the dialog; a non-2xx response ends with none.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // cancel the call
                call.cancel();
                msg = getString(R.string.net_error);
                mHandler.obtainMessage(1).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body that fails to parse, or lacks an integer Status, lands in the
                // JSONException branch, which only dismisses loading and shows nothing.
                if (response.isSuccessful()) {

                    try {
                        String jsonData = response.body().string();
                        JSONObject Jobject = new JSONObject(jsonData

                        );
                        if (Jobject.getInt("Status") == 1) {
                            // Status 1 means the number is known: Verify gets it in the msisdn
                            // extra and this screen finishes.
                            Intent intent = new Intent(Login.this, Verify.class);

                            Bundle mBundle = new Bundle();
                            mBundle.putString("msisdn", msisdn);
                            intent.putExtras(mBundle);

                            startActivity(intent);
                            finish();
                            try {
                                loading.dismiss();
                            } catch (Exception e) {

                            }
                        } else {

                            try {
                                loading.dismiss();
                            } catch (Exception e) {

                            }

                            // Any other status starts the OTP request, which runs asynchronously;
                            // the Message read below is only stored and logged, as this branch
                            // posts nothing to mHandler.
                            sendotp();
                            msg = Jobject.getString("Message");

                            Log.e("error : ", Jobject.getString("Message"));

                        }
                    } catch (JSONException e) {
                        try {
                            loading.dismiss();
                        } catch (Exception ex) {

                        }
                    }

                }
                // Reached after non-2xx replies and after a JSONException as well, so the response
                // is released on those paths too.
                response.close();
            }
        });
    }


    /**
     * Builds an ApiKey and msisdn body for api_url plus SendOTP, taking msisdn from the saved
     * preference rather than the current field, then hands it to SendOtp.
     */
    private void sendotp() {
        postUrl = getResources().getString(R.string.api_url);
        msisdn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("msisdn", "");
        postUrl = postUrl + "SendOTP";
        JSONObject jo = new JSONObject();
        try {
            jo.put("ApiKey", "YOUR_API_KEY");
            jo.put("msisdn", msisdn);

        } catch (JSONException e) {
            Log.e("json_e", e.toString());
        }
        postBody = jo.toString();
        try {
            SendOtp(postUrl, postBody);
        } catch (IOException e) {

            e.printStackTrace();
        }
    }


    /**
     * Same request shape as postRequest. Status 1 opens VerifyOtp without extras and finishes this
     * screen; any other status shows the server's Message through mHandler. A malformed JSON reply
     * is dropped without any UI.
     */
    void SendOtp(String postUrl, String postBody) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(Urls.JSON, postBody);

        Request request = new Request.Builder()
                .url(postUrl)
                .header("token", getResources().getString(R.string.token))
                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // cancel the call
                call.cancel();
                msg = getString(R.string.net_error);
                mHandler.obtainMessage(1).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    try {
                        String jsonData = response.body().string();
                        JSONObject Jobject = new JSONObject(jsonData
                        );
                        if (Jobject.getInt("Status") == 1) {
                            Intent intent = new Intent(Login.this, VerifyOtp.class);
                            startActivity(intent);
                            finish();
                        } else {

                            msg = Jobject.getString("Message");
                            Message completeMessage = mHandler.obtainMessage(1);
                            completeMessage.sendToTarget();
                            Log.e("error : ", Jobject.getString("Message"));


                        }
                    } catch (JSONException e) {

                    }

                }
                response.close();
            }
        });
    }


    /**
     * Rejects an empty field, or one validateUserName cannot map to a supported operator, with the
     * wrong_number toast; otherwise posts the number to api_url plus CheckUser.
     */
    private void login(String user) {


        // Set before any check, so it holds even input that is rejected below.
        msisdn = user;
        if (user == null || user.isEmpty()) {

            Toast.makeText(getBaseContext(), getResources().getString(R.string.wrong_number), Toast.LENGTH_LONG).show();
            try {
                loading.dismiss();
            } catch (Exception e) {


            }
        } else {
            if (validateUserName(user) == null) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.wrong_number), Toast.LENGTH_LONG).show();
                try {
                    loading.dismiss();
                } catch (Exception e) {


                }

            } else {

                Log.e("phone", " " + validateUserName(user));
                // The body carries user as typed, not the normalized number returned by
                // validateUserName.
                postUrl = getResources().getString(R.string.api_url);
                postUrl = postUrl + "CheckUser";
                JSONObject jo = new JSONObject();
                try {
                    jo.put("msisdn", user);
                } catch (JSONException e) {
                    Log.e("json_e", e.toString());
                }
                postBody = jo.toString();
                try {
                    postRequest(postUrl, postBody);
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }
    }


    /*
    * Validating the username to be correct Iran mobile number
    */
    private String validateUserName(String userName) {
        String res = null;

        // Normalizes first, then accepts only IR_MCI and Irancell; None and any other operator
        // type give null, which login treats as invalid.
        userName = ensureUsernameIsValidNumber(userName);
        PhoneNumberChecker.SMSOperatorType op = PhoneNumberChecker.getOperatorType(userName);

        if (op == PhoneNumberChecker.SMSOperatorType.None)
            res = null;
        else if (op == PhoneNumberChecker.SMSOperatorType.IR_MCI || op == PhoneNumberChecker.SMSOperatorType.Irancell) {
            res = userName;
        } else {
            res = null;
        }

        return res;
    }

    /*
 * Converting +98 prefixed phone number to a simple phone number
 */
    private String ensureUsernameIsValidNumber(String number) {

        // The input must be non-null; login checks this before calling. Examples: "+989121234567"
        // loses every "+98" and gains a 0, giving "09121234567"; "989121234567" loses its first
        // "98", giving "09121234567"; "9121234567" just gains a 0. Input already starting with 0
        // passes through unchanged.
        String result = number.trim();
        if (result.startsWith("+98")) {
            result = "0" + result.replace("+98", "");
        }
        if (result.startsWith("98")) {
            result = "0" + result.replaceFirst("98", "");
        }
        if (!result.startsWith("98") && result.startsWith("9")) {
            result = "0" + result;
        }
        return result;
    }

}
