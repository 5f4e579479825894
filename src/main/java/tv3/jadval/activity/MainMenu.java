/*
 * Runs the main menu screen: four buttons open other activities, and four open dialogs for a
 * server message, rankings, an FAQ list and sound settings. Each server call builds a JSON POST to
 * the configured API base plus an endpoint name and sends a token header. OkHttp answers on its
 * own threads, so replies are stored in fields and passed to the main thread through mHandler as
 * integer message codes. onCreate reports the installed version to the server once, and every
 * onResume asks whether a newer version exists. The ranking dialog fills only after both of its
 * ranking replies have arrived.
 */
package tv3.jadval.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.widget.Switch;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv3.jadval.R;
import tv3.jadval.activity.adapter.FaqAdapter;
import tv3.jadval.constant.Urls;
import tv3.jadval.model.faq_model;

/**
 * One listener instance serves all eight menu buttons; onClick tells them apart by view id.
 */
public class MainMenu extends AppCompatActivity implements View.OnClickListener {
    ImageButton btn_setting, btn_chat;
    Button btn_jadval, btn_daily, btn_sudo, btn_join, btn_ranking, btn_faq;
    Typeface typeface;
    /**
     * Filled by the ShowMessage reply on an OkHttp thread and read by handler case 3 on the main
     * thread.
     */
    String Msg, uri;

     /**
      * Umsg and Uuri are written from the GetVersion reply and read by handler case 4 when the
      * update dialog is built.
      */
     String Umsg, Uuri, UVre;
    /**
     * Bound to the main looper so network callbacks can hand results to UI code without touching
     * views off the main thread.
     */
    Handler mHandler;

    /**
     * Shared scratch fields: each request builder overwrites postUrl with the API base plus an
     * endpoint name and overwrites postBody, then passes both on as arguments, so the initial
     * values are never sent by the code shown here.
     */
    public String postUrl = "https://reqres.in/api/users/";
    public String postBody = "{\"name\": \"morpheus\",\"job\": \"leader\"}";
    boolean updtmsg = false;
    String ip = "";
    /**
     * count is sent as CountRank and bounds the size of both ranking arrays, which hold fewer
     * rows when the server has fewer players.
     */
    static int count = 5;
    /**
     * Hold the formatted ranking rows. Until a reply replaces them they are arrays of count nulls,
     * but case 10 reads an array only after its flag is set, and setting the flag also replaces
     * the array.
     */
    String rank[] = new String[count];
    String dailyrank[] = new String[count];

    /**
     * Parallel lists: index i of faq_q is the question whose answer is index i of faq_a. get_faq
     * fills both in one loop, so their lengths match.
     */
    ArrayList<String> faq_q = new ArrayList<String>();
    ArrayList<String> faq_a = new ArrayList<String>();
    ListView lv, listView;
    ArrayAdapter<String> listAdapter;
    /**
     * Static, so this reference is shared across instances of the activity; faq() and handler case
     * 30 both replace it.
     */
    private static FaqAdapter adapter;
    ArrayList<faq_model> dataModels;

    // Written on the two OkHttp threads of the ranking replies; volatile, so each sees the other's.
    volatile boolean isRank = false, isDailyRank = false;

    boolean showupdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main_menu);
        btn_jadval = findViewById(R.id.btn_jadval);
        btn_daily = findViewById(R.id.btn_daily);
        btn_sudo = findViewById(R.id.btn_sudo);
        btn_join = findViewById(R.id.btn_join);
        btn_setting = findViewById(R.id.btn_setting);
        btn_ranking = findViewById(R.id.btn_ranking);
        btn_chat = findViewById(R.id.btn_chat);
        btn_faq = findViewById(R.id.btn_faq);
        btn_jadval.setOnClickListener(this);
        btn_daily.setOnClickListener(this);
        btn_sudo.setOnClickListener(this);
        btn_join.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
        btn_ranking.setOnClickListener(this);
        btn_chat.setOnClickListener(this);
        btn_faq.setOnClickListener(this);
        PushDownAnim.setPushDownAnimTo(btn_join, btn_sudo, btn_daily, btn_jadval, btn_setting, btn_ranking, btn_chat,
                btn_faq);
        // Loaded once here and reused by the buttons, every dialog title, the dialogs built by the
        // handler, and the ranking row views.
        typeface = Typeface.createFromAsset(getApplication().getAssets(), "fonts/lalezar.otf");
        btn_jadval.setTypeface(typeface);
        btn_daily.setTypeface(typeface);
        btn_sudo.setTypeface(typeface);
        btn_join.setTypeface(typeface);
        btn_ranking.setTypeface(typeface);
        btn_faq.setTypeface(typeface);
        // Message codes: 3 shows the server message, 4 the update offer, 10 fills the ranking
        // list, 30 fills the FAQ list, and 222 shows a dialog that finishes the activity. Any
        // other code, such as 110, falls to default and does nothing.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {

                    // A message with no link gets a plain dialog; a non-empty uri adds a positive
                    // button that opens the link in a browser.
                    case 3:
                        if (uri == null || uri.isEmpty()) {
                            new MaterialDialog.Builder(MainMenu.this).title("سودوکو").typeface(typeface, typeface)
                                    .content(Msg).show();
                        }

                        else
                            new MaterialDialog.Builder(MainMenu.this).title("سودوکو").content(Msg)
                                    .typeface(typeface, typeface).positiveText("دانلود")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            startActivity(browserIntent);
                                        }
                                    }).show();

                        break;

                    // Reached only when the server's version is higher than the installed
                    // versionCode. The positive button opens Uuri with an ACTION_VIEW intent.
                    case 4:
                        new MaterialDialog.Builder(MainMenu.this).title("به روز رسانی").content(Umsg)
                                .typeface(typeface, typeface).positiveText("دانلود")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Uuri));
                                        startActivity(browserIntent);
                                    }
                                }).show();
                        showupdate = false;
                        break;

                    // Rebuilds the ranking list from scratch: a header row and then the overall
                    // rows when isRank is set, followed by a header and the daily rows when
                    // isDailyRank is set. For example, two full replies with count 5 give 12 rows.
                    case 10:
                        listAdapter.clear();
                        if (isRank) {
                            listAdapter.add("🌟 نفرات برتر مسابقات جدول 🌟");
                            for (int i = 0; i < rank.length; i++)
                                listAdapter.add(rank[i]);
                        }
                        if (isDailyRank) {
                            listAdapter.add("🌟 نفرات برتر جدول روزانه 🌟");
                            for (int i = 0; i < dailyrank.length; i++)
                                listAdapter.add(dailyrank[i]);
                        }

                        synchronized (lv) {
                            lv.notify();
                        }
                        break;
                    // Builds one faq_model per index from the two parallel lists, then swaps in a
                    // new FaqAdapter, which replaces the single placeholder entry that faq()
                    // showed.
                    case 30:
                        adapter.clear();
                        dataModels = new ArrayList<>();
                        for (int i = 0; i < faq_a.size(); i++) {
                            dataModels.add(new faq_model(faq_q.get(i), faq_a.get(i)));
                        }
                        adapter = new FaqAdapter(dataModels, getApplicationContext());

                        listView.setAdapter(adapter);

                        synchronized (listView) {
                            listView.notify();
                        }
                        break;

                    // Confirming with the positive button releases memory and closes this
                    // activity.
                    case 222:
                        new MaterialDialog.Builder(MainMenu.this).title("  ").typeface(typeface, typeface)
                                .content(R.string.dailycompleted).positiveText(R.string.yes)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        freeMemory();
                                        Runtime.getRuntime().gc();
                                        finish();
                                    }
                                }).show();
                        break;

                    default:
                        break;
                }
            }
        };

        // Any exception while reporting the version is swallowed so that the menu still opens.
        try {
            updver();
        } catch (Exception e) {
        }

        Log.e("iploc", ip);

    }

    /**
     * Reports the installed version with the stored msisdn to UpdateCustomerInfo. The three name
     * and city flags are local and stay false, so FName, LName and City are always sent as empty
     * strings.
     */
    private void updver() {

        // Stays 1 if the package lookup fails; otherwise it becomes the versionCode from the
        // manifest.
        int version = 1;
        try {
            PackageInfo pInfo = null;

            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        boolean fnFlag = false;
        String fn = null;
        boolean lnFlag = false;
        String ln = null;
        boolean cityFlag = false;
        String city = null;
        postUrl = getResources().getString(R.string.api_url);

        postUrl += "UpdateCustomerInfo";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Read from default shared preferences; it is an empty string when nothing has been stored
        // under that key.
        String msisdn = sharedPref.getString("msisdn", "");

        JSONObject jo = new JSONObject();

        try {

            jo.put("msisdn", msisdn);

            jo.put("Ver", version);

            if (fnFlag) {
                jo.put("FName", fn);
            } else {
                jo.put("FName", "");
            }
            if (lnFlag) {
                jo.put("LName", ln);
            } else {
                jo.put("LName", "");
            }
            if (cityFlag) {
                jo.put("City", city);

            } else {
                jo.put("City", "");
            }

            Log.e("update : ", jo.toString());

        } catch (JSONException e) {

            Log.e("json_e", e.toString());
        }

        // If a put failed above, this sends whatever fields had been added before the
        // JSONException.
        postBody = jo.toString();

        try {
            upt(postUrl, postBody);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A fire-and-forget POST. Only the status is checked and the reply is closed unread.
     */
    void upt(String postUrl, String postBody) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(Urls.JSON, postBody);

        // Every request here follows the same pattern: a fresh OkHttpClient, a JSON body with the
        // Urls.JSON media type, a token header from resources, and enqueue so the call runs off
        // the main thread.
        Request request = new Request.Builder().url(postUrl).header("token", getResources().getString(R.string.token))
                .post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                call.cancel();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                }
                response.close();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Runs finalization and garbage collection, brings up the home screen, then System.exit(0)
        // ends the whole process.
        freeMemory();
        Runtime.getRuntime().gc();
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        System.exit(0);
        finish();
        finishAffinity();

        super.onBackPressed();
    }

    /**
     * Asks the runtime for finalization and two collections; it releases no references itself.
     */
    public void freeMemory() {

        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();

    }

    @Override
    public void onClick(View v) {
        // Stays null for the four dialog buttons (faq, ranking, setting, sudo), whose helpers open
        // dialogs instead of starting an activity.
        Intent intent = null;
        switch (v.getId()) {
        case R.id.btn_chat:
            intent = new Intent(this, ChatActivity.class);
            break;

        case R.id.btn_daily:
            intent = new Intent(this, DailyActivity.class);
            break;

        case R.id.btn_faq:
            intent = null;
            faq();
            break;

        case R.id.btn_jadval:
            intent = new Intent(this, GameLevel.class);
            break;

        case R.id.btn_join:
            intent = new Intent(this, SignupActivity.class);
            break;

        case R.id.btn_ranking:
            intent = null;
            ranking();
            break;

        case R.id.btn_setting:
            intent = null;
            setting();
            break;

        case R.id.btn_sudo:
            intent = null;
            sudo();
            break;

        default:
            break;
        }
        // With a null intent startActivity throws, and the empty catch absorbs it, so only chat,
        // daily, jadval and join lead to another screen.
        try {
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Sends an empty JSON object to GetFaq; the reply fills faq_q and faq_a and posts code 30.
     */
    private void getfaq() {
        postUrl = getResources().getString(R.string.api_url);

        postUrl += "GetFaq";
        JSONObject jo = new JSONObject();

        postBody = jo.toString();

        try {
            get_faq(postUrl, postBody);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void get_faq(String postUrl, String postBody) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(Urls.JSON, postBody);

        Request request = new Request.Builder().url(postUrl).header("token", getResources().getString(R.string.token))
                .post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                call.cancel();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String jsonData = response.body().string();

                        JSONObject Jobject = new JSONObject(jsonData);
                        JSONArray jr = new JSONArray(Jobject.getJSONArray("Result").toString());

                        // Fresh lists replace the old ones instead of appending, so reopening the
                        // dialog does not duplicate entries. Both are replaced before the message
                        // is posted, so case 30 reads the complete lists.
                        faq_q = new ArrayList<>();
                        faq_a = new ArrayList<>();

                        for (int i = 0; i < jr.length(); i++) {

                            JSONObject jo = jr.getJSONObject(i);

                            // Each Result element must have both Answer and Question; a missing
                            // key throws JSONException, which skips message 30 and leaves the
                            // placeholder list on screen.
                            faq_a.add(jo.getString("Answer"));
                            faq_q.add(jo.getString("Question"));
                        }

                        Message completeMessage = mHandler.obtainMessage(30);
                        completeMessage.sendToTarget();

                    } catch (JSONException e) {
                        Log.e("e", e.toString());

                    }
                }
                response.close();
            }
        });
    }

    /**
     * Sends an empty JSON object to ShowMessage; a good reply leads to handler case 3.
     */
    private void sudo() {
        postUrl = getResources().getString(R.string.api_url);

        postUrl += "ShowMessage";
        JSONObject jo = new JSONObject();

        postBody = jo.toString();

        try {
            get_sudo(postUrl, postBody);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void get_sudo(String postUrl, String postBody) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(Urls.JSON, postBody);

        Request request = new Request.Builder().url(postUrl).header("token", getResources().getString(R.string.token))
                .post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                call.cancel();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String jsonData = response.body().string();

                        JSONObject Jobject = new JSONObject(jsonData);
                        // The top-level Message is stored first but is then replaced by
                        // Result.Msg, so the dialog shows Result.Msg whenever the reply parses
                        // completely.
                        Msg = Jobject.getString("Message");
                        Jobject = new JSONObject(Jobject.getJSONObject("Result").toString());
                        Msg = Jobject.getString("Msg");
                        uri = Jobject.getString("Uri");
                        Log.e("msg", Msg);

                        Message completeMessage = mHandler.obtainMessage(3);
                        completeMessage.sendToTarget();

                    } catch (JSONException e) {
                        Log.e("e", e.toString());
                        // Code 110 has no handler case, so a malformed reply shows nothing.
                        Message completeMessage = mHandler.obtainMessage(110);
                        completeMessage.sendToTarget();
                    }
                }
                response.close();
            }
        });
    }

    /**
     * Builds the request for one ranking endpoint; the method name is both the URL suffix and, in
     * the callback, the choice of which array receives the rows.
     */
    private void get_ranking(String method) {
        postUrl = getResources().getString(R.string.api_url);

        postUrl += method;
        JSONObject jo = new JSONObject();

        try {
            // Asks the server for up to count rows; the reply is also capped at count on the
            // client side.
            jo.put("CountRank", count);
        } catch (JSONException e) {
        }

        postBody = jo.toString();

        try {
            get_ranking(postUrl, postBody, method);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both ranking requests share this callback; they can finish in either order and on different
     * threads.
     */
    void get_ranking(String postUrl, String postBody, String method) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(Urls.JSON, postBody);

        Request request = new Request.Builder().url(postUrl).header("token", getResources().getString(R.string.token))
                .post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                call.cancel();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String jsonData = response.body().string();

                        JSONObject Jobject = new JSONObject(jsonData);
                        JSONArray jr = new JSONArray(Jobject.getJSONArray("Result").toString());

                        // With count 5 and a Result of 3 players the array has 3 slots; with 8
                        // players it still has 5.
                        String r[] = new String[Math.min(count, jr.length())];
                        // Selects which phone field is shown: MsisdnF for Persian, Msisdn for
                        // every other language.
                        final String lan = Locale.getDefault().getLanguage();

                        // Reads at most count rows, fewer when Result holds fewer.
                        for (int i = 0; i < r.length; i++) {
                            JSONObject jo = jr.getJSONObject(i);
                            // When city reads as the text null, a fixed place name stands in for
                            // it.
                            if (jo.getString("city").equals("null")) {
                                if (lan.equals("fa")) {
                                    // Row format is position, place, score in parentheses, then
                                    // the phone field; for example the first row with city C and
                                    // score 120 becomes "1-C(120)-" followed by the phone field.
                                    r[i] = (i + 1) + "-" + "ایران" + "(" + jo.getString("Score") + ")-"
                                            + jo.getString("MsisdnF");
                                } else {
                                    r[i] = (i + 1) + "-" + "ایران" + "(" + jo.getString("Score") + ")-"
                                            + jo.getString("Msisdn");
                                }
                            } else {
                                if (lan.equals("fa")) {
                                    r[i] = (i + 1) + "-" + jo.getString("city") + "(" + jo.getString("Score") + ")-"
                                            + jo.getString("MsisdnF");
                                } else {
                                    r[i] = (i + 1) + "-" + jo.getString("city") + "(" + jo.getString("Score") + ")-"
                                            + jo.getString("Msisdn");

                                }
                            }
                        }
                        // Any other method name leaves both arrays and flags unchanged.
                        switch (method) {
                        case "RankScore":

                            rank = r;
                            isRank = true;
                            break;
                        case "RankDailyScore":
                            dailyrank = r;
                            isDailyRank = true;
                            break;
                        }
                        // Code 10 is posted only once both flags are set. Nothing shown clears the
                        // flags, so when the dialog is opened again the first reply to arrive
                        // already posts 10, and the other list is the one kept from the earlier
                        // fetch.
                        if (isRank && isDailyRank) {
                            updtmsg = true;

                            Message completeMessage = mHandler.obtainMessage(10);
                            completeMessage.sendToTarget();
                        }
                    } catch (JSONException e) {
                        Log.e("e", e.toString());
                    }
                }
                response.close();
            }
        });
    }

    /**
     * Sends an empty JSON object to GetVersion; it is called on every onResume, so the update
     * dialog can appear again each time the screen returns.
     */
    private void getupdate() {
        postUrl = getResources().getString(R.string.api_url);

        postUrl += "GetVersion";
        JSONObject jo = new JSONObject();

        postBody = jo.toString();

        try {
            // The request goes to the second argument; get_update does not read the first.
            get_update(postUrl, postUrl, postBody);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            getupdate();
        } catch (Exception e) {
            Log.e("ex", e.toString());
        }

    }

    void get_update(String url, String postUrl, String postBody) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(Urls.JSON, postBody);

        Request request = new Request.Builder().url(postUrl).header("token", getResources().getString(R.string.token))
                .post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                call.cancel();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String jsonData = response.body().string();
                        int ver;
                        JSONObject Jobject = new JSONObject(jsonData);

                        Jobject = new JSONObject(Jobject.getJSONObject("Result").toString());
                        Umsg = Jobject.getString("Msg");
                        Uuri = Jobject.getString("Uri");
                        // A Result lacking Msg, Uri or Ver throws JSONException, which is only
                        // logged, so no dialog appears.
                        ver = Jobject.getInt("Ver");

                        int version = 1;
                        try {
                            PackageInfo pInfo = null;

                            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            version = pInfo.versionCode;

                        } catch (PackageManager.NameNotFoundException e) {

                            e.printStackTrace();
                        }

                        // Only a strictly greater server version offers the update; for example,
                        // server 12 against installed 12 shows nothing, while 13 shows the dialog.
                        if (ver > version) {
                            updtmsg = true;

                            Message completeMessage = mHandler.obtainMessage(4);
                            completeMessage.sendToTarget();

                        }

                    }

                    catch (JSONException e) {
                        Log.e("e", e.toString());

                    }
                }
                response.close();
            }
        });
    }

    /**
     * Opens the FAQ dialog at once with a single placeholder entry while GetFaq runs; case 30
     * later replaces the adapter when the reply arrives.
     */
    private void faq() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // The compound assignment truncates to int: a 1920 by 1080 screen gives a 1152 high and
        // 864 wide dialog.
        height *= 0.6f;
        width *= 0.8f;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.activity_faq, null);
        builder.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.settings_title)).setTypeface(typeface);
        AppCompatImageView closeButton = dialogView.findViewById(R.id.btn_close);
        listView = dialogView.findViewById(R.id.faq);
        // The placeholder row is what stays visible if the request fails or its reply does not
        // parse.
        dataModels = new ArrayList<>();
        dataModels.add(new faq_model("سوال یک", "جواب یک"));
        adapter = new FaqAdapter(dataModels, getApplicationContext());

        final AlertDialog dialog = builder.create();

        // Sent before the dialog is shown; the reply always reaches the list through the handler
        // on the main thread, after this method has finished.
        getfaq();

        closeButton.setOnClickListener(new AppCompatImageView.OnClickListener() {
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        // Applied after show() so that the computed size is set on the window once it is
        // displayed.
        dialog.getWindow().setLayout(width, height);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listView.setAdapter(adapter);

    }

    /**
     * Opens the ranking dialog with an empty list and starts both ranking requests; case 10 fills
     * listAdapter when the replies are in.
     */
    private void ranking() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        height *= 0.6f;
        width *= 0.8f;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.activity_ranking, null);
        builder.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.settings_title)).setTypeface(typeface);
        AppCompatImageView closeButton = dialogView.findViewById(R.id.btn_close);
        lv = dialogView.findViewById(R.id.ranking);

        final AlertDialog dialog = builder.create();
        ArrayList<String> rankRows = new ArrayList<String>();
        // Overrides getView only to apply the menu typeface to each row's text view; rows come
        // from R.layout.simplerow.
        listAdapter = new ArrayAdapter<String>(this, R.layout.simplerow, rankRows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = view.findViewById(R.id.rowTextView);

                text.setTypeface(typeface);

                return view;
            }
        };
        // Both calls run in parallel; neither waits for the other, and the flags in the callback
        // combine them.
        get_ranking("RankScore");
        get_ranking("RankDailyScore");

        closeButton.setOnClickListener(new AppCompatImageView.OnClickListener() {
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        dialog.getWindow().setLayout(width, height);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lv.setAdapter(listAdapter);

    }

    /**
     * Shows two switches bound to the sound and music preferences; changes are saved at once and
     * no value is returned.
     */
    private void setting() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        height *= 0.6f;
        // Narrower than the other dialogs: a 1080 pixel wide screen gives 702 pixels.
        width *= 0.65f;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.activity_settings, null);
        builder.setView(dialogView);
        AppCompatImageView closeButton = dialogView.findViewById(R.id.btn_close);
        Switch sfx = dialogView.findViewById(R.id.sfx);
        Switch bmc = dialogView.findViewById(R.id.bmc);

        ((TextView) dialogView.findViewById(R.id.settings_title)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.settings_music)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.settings_seda)).setTypeface(typeface);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Both settings count as on until the user turns them off.
        sfx.setChecked(settings.getBoolean("sound", true));
        bmc.setChecked(settings.getBoolean("music", true));

        final AlertDialog dialog = builder.create();

        sfx.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean b) {
                Log.e("checked", "" + b);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("sound", b);
                // commit() writes synchronously on the main thread, so the new value is stored
                // before the listener returns.
                editor.commit();
            }

        });

        bmc.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean b) {
                Log.e("checked", "" + b);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("music", b);
                editor.commit();

            }
        });

        closeButton.setOnClickListener(new AppCompatImageView.OnClickListener() {
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        dialog.getWindow().setLayout(width, height);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
