/*
 * Shows the saved mobile number read-only and lets the user view and edit first name, last name
 * and city held on the server. onCreate sends a GetCustomerInfo request. Its reply is stored in
 * fn, ln and cty on a background thread and copied into the fields through mHandler message 1. The
 * save button sends the edited fields plus the app versionCode to UpdateCustomerInfo, and the
 * outcome arrives as message 200 or 0. Both requests read msisdn from default preferences, where
 * Login stores it.
 */
package tv3.jadval.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv3.jadval.R;
import tv3.jadval.constant.Urls;

public class SignupActivity extends AppCompatActivity {
    /**
     * msisdn here is the read-only field; get_info and upt_info use a local String of the same
     * name read from preferences.
     */
    EditText msisdn, name, lname, city;
    Button save;
    Typeface typeface;
    /**
     * Holds the Message of the last GetCustomerInfo reply.
     */
    String msg;
    Handler mHandler;
    /**
     * Values fetched by get_info and handed to the main thread through mHandler; empty strings
     * until a reply arrives.
     */
    String fn, ln, cty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        msisdn = findViewById(R.id.input_msisdn);
        name = findViewById(R.id.input_name);
        lname = findViewById(R.id.input_lname);
        city = findViewById(R.id.input_city);
        save = findViewById(R.id.btn_signup);


        typeface = Typeface.createFromAsset(getAssets(), "fonts/lalezar.otf");

        save.setTypeface(typeface);
        msisdn.setTypeface(typeface);
        name.setTypeface(typeface);
        lname.setTypeface(typeface);
        city.setTypeface(typeface);


        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        msisdn.setText(settings.getString("msisdn", ""));
        // Removing the key listener leaves the number visible but not editable by typing.
        msisdn.setKeyListener(null);
        fn = "";
        ln = "";
        cty = "";
        // Starts the asynchronous fetch; its reply reaches the fields only through mHandler
        // message 1.
        get_info();

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {


                // what 200 confirms a successful update, what 0 reports a failed one. what 1
                // copies the values fetched by get_info into the fields, which must happen on the
                // main thread.
                switch (message.what) {
                    case 200:
                    case 0:
                        new MaterialDialog.Builder(SignupActivity.this)
                                .title("ثبت مشخصات")
                                .typeface(typeface, typeface)
                                .content(message.what == 200 ? R.string.uptmsg : R.string.net_error)
                                .show();

                        break;

                    case 1:
                        name.setText(fn);
                        lname.setText(ln);
                        city.setText(cty);
                        break;

                }

            }
        };


        // Saves whatever the three fields hold, empty text included.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upt_info(name.getText().toString(), lname.getText().toString(), city.getText().toString());
            }
        });

    }


    /**
     * Each caller overwrites postUrl and postBody before sending, so these initial values are not
     * what gets posted.
     */
    public String postUrl = "https://reqres.in/api/users/";
    public String postBody = "{\"name\": \"morpheus\",\"job\": \"leader\"}";

    /**
     * Builds an msisdn body for api_url plus GetCustomerInfo, logs it and sends it through the
     * two-argument overload.
     */
    private void get_info() {
        postUrl = getResources().getString(R.string.api_url);
        postUrl = postUrl + "GetCustomerInfo";
        String msisdn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("msisdn", "");

        JSONObject jo = new JSONObject();
        try {
            jo.put("msisdn", msisdn);


        } catch (JSONException e) {
            Log.e("json_e", e.toString());
        }
        Log.e("get game", jo.toString());
        postBody = jo.toString();
        try {
            get_info(postUrl, postBody);
        } catch (IOException e) {


            e.printStackTrace();
        }
    }


    void get_info(String postUrl, String postBody) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(Urls.JSON, postBody);

        Request request = new Request.Builder()
                .url(postUrl)
                .header("token", getResources().getString(R.string.token))
                .post(body)
                .build();

        // A network failure, a non-2xx reply or malformed JSON leaves fn, ln and cty unchanged and
        // shows nothing.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // cancel the call
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    try {
                        String jsonData = response.body().string();
                        JSONObject Jobject = new JSONObject(jsonData

                        );

                        msg = Jobject.getString("Message");
                        // Result is reparsed from its string form into a separate object; a
                        // missing Result, FName, LName or City throws JSONException and skips the
                        // field update.
                        JSONObject Jobject2 = new JSONObject((Jobject.getJSONObject("Result").toString()));

                        fn = Jobject2.getString("FName");
                        ln = Jobject2.getString("LName");
                        cty = Jobject2.getString("City");
                        // A JSON null read with getString comes back as the text "null", so it is
                        // mapped to an empty field.
                        if (fn.equals("null"))
                            fn = "";
                        if (ln.equals("null"))
                            ln = "";
                        if (cty.equals("null"))
                            cty = "";

                        Message completeMessage = mHandler.obtainMessage(1);
                        completeMessage.sendToTarget();

                    } catch (JSONException e) {

                    }

                }
                response.close();
            }
        });
    }


    private void upt_info(String fn, String ln, String city) {

        // Falls back to 1 if the package lookup fails, so Ver is always present in the body.
        int version = 1;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        postUrl = getResources().getString(R.string.api_url);
        postUrl = postUrl + "UpdateCustomerInfo";
        String msisdn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("msisdn", "");

        JSONObject jo = new JSONObject();
        try {
            jo.put("msisdn", msisdn);

            // A null argument is sent as an empty string, so all four keys appear in every update.
            if (fn != null) jo.put("FName", fn);
            else jo.put("FName", "");

            if (ln != null) jo.put("LName", ln);
            else jo.put("LName", "");
            if (city != null) jo.put("City", city);
            else jo.put("City", "");


            jo.put("Ver", version);
            Log.e("update : ", jo.toString());


        } catch (JSONException e) {
            Log.e("json_e", e.toString());
        }

        postBody = jo.toString();
        try {
            upt(postUrl, postBody);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    void upt(String postUrl, String postBody) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(Urls.JSON, postBody);

        Request request = new Request.Builder()
                .url(postUrl)
                .header("token", getResources().getString(R.string.token))
                .post(body)
                .build();

        // A transport failure posts what 0, which the handler shows as net_error.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // cancel the call
                call.cancel();
                mHandler.obtainMessage(0).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx reply shows the confirmation dialog, and the response is closed
                // unread.
                if (response.isSuccessful()) {
                    Log.e("redponde signup ", response.toString());
                    Message completeMessage = mHandler.obtainMessage(200);
                    completeMessage.sendToTarget();
                }
                response.close();
            }
        });
    }

}
