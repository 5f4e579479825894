/*
 * Shows the level-selection grid and the player's counters, which it loads from a game server.
 * onResume installs a main-thread Handler, attaches the tap listener to the grid adapter and calls
 * get_levels, which posts the stored msisdn through postRequest. The OkHttp callback parses the
 * reply into shared fields (score, joon, change, Maxlevel, RankScore, maxchang_percent, results)
 * and then sends message codes to the Handler, which rebuilds the adapter and text views on the
 * main thread. Tapping the current level stores the counters in default preferences and opens
 * MainGame, while Setting edits the sound and music flags in the same preferences.
 */
package tv3.jadval.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.widget.Switch;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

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
import tv3.jadval.activity.adapter.LevelViewAdapter;
import tv3.jadval.constant.Urls;
import tv3.jadval.model.LevelObject;

public class GameLevel extends AppCompatActivity {

    private static String LOG_TAG = "RecyclerViewActivity";
    ImageButton btn_setting;
    CountDownTimer change_CountDownTimer;

    ProgressBar change_p;
    Handler mHandler;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    /**
     * Text for the next code-110 dialog. The network callback writes it with either the server's
     * Message or the network-error string, and the Handler reads it.
     */
    String msg = "";
    String msisdn = "";
    int score = 0;
    int change = 0;
    /**
     * Shown in both lifeText and livesText once a reply arrives. Until then, lifeText shows the
     * fixed value set in onCreate.
     */
    int joon = 0;
    public String postUrl = "https://reqres.in/api/users/";
    public String postBody = "{\"name\": \"morpheus\",\"job\": \"leader\"}";
    /**
     * Rebuilt by get_levels and filled by the response callback on a background thread. Each time,
     * the Handler wraps it in a new adapter, so the grid gets a replacement list rather than an
     * edited one.
     */
    ArrayList results = new ArrayList<LevelObject>();
    TextView lifeText;
    TextView scoreText;
    TextView livesText;
    TextView changeText;
    MaterialDialog loading;
    /**
     * One-based number of the playable level, taken after the Compleated bonus. 0 means that only
     * the first tile can be played. The tap listener compares each tapped tile with this value.
     */
    int Maxlevel = 0;
    Boolean cmp = false;
    TextView rank;
    /**
     * Starts at 100, so the progress bar shows full until the first reply. After a reply it holds
     * the whole minutes by which ChangeDateTime lies ahead of the server time, which can be zero
     * or negative.
     */
    int maxchang_percent = 100;
    int RankScore = 132439;
    /**
     * ChangeMaxTime from the last reply. The countdown uses it both in its duration and as the
     * divisor of its progress formula.
     */
    int maxchnge = 0;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_level);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The single font used for every text view and dialog on this screen.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/lalezar.otf");
        lifeText = findViewById(R.id.mainpage_menu_life);
        scoreText = findViewById(R.id.mainpage_menu_moneyvalue_text);

        livesText = findViewById(R.id.mainpage_menu_number_of_lives_text);
        changeText = findViewById(R.id.mainpage_menu_number_of_diamonds_text);
        change_p = findViewById(R.id.mainpage_menu_diamond_progress);
        TextView gl = findViewById(R.id.game_level_title);
        gl.setTypeface(typeface);
        btn_setting = findViewById(R.id.btn_setting);
        rank = findViewById(R.id.rank);

        lifeText.setTypeface(typeface);
        scoreText.setTypeface(typeface);
        livesText.setTypeface(typeface);
        changeText.setTypeface(typeface);
        rank.setTypeface(typeface);
        // Placeholder until the Handler writes joon from the server reply.
        lifeText.setText("9");

        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Setting();
            }
        });

        Typeface.createFromAsset(getAssets(), "fonts/myriad_bold.otf");
        mRecyclerView = findViewById(R.id.my_recycler_view);


        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a two-column grid layout manager
        mLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new LevelViewAdapter(getDataSet(), getApplicationContext());
        mRecyclerView.setAdapter(mAdapter);


        // This Handler only refreshes the views. onResume always runs after onCreate and replaces
        // it before get_levels can send anything, so the message codes are handled by the Handler
        // built there.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                mAdapter = new LevelViewAdapter(results, getApplicationContext());
                mRecyclerView.setAdapter(mAdapter);
                scoreText.setText(score+"");
                lifeText.setText(joon+"");
                livesText.setText(joon+"");
                changeText.setText(change+"");
                rank.setText("رتبه شما :" + RankScore);
                change_p.setProgress(maxchang_percent);


            }
        };

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Requests finalization and garbage collection before the reload. The runtime is free to
        // treat these as hints.
        freeMemory();

        // Rebuilt on every resume. Every message first copies the shared fields into the adapter
        // and text views, then acts on its code.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                mAdapter = new LevelViewAdapter(results, getApplicationContext());
                mRecyclerView.setAdapter(mAdapter);
                scoreText.setText(score+"");
                lifeText.setText(joon+"");
                livesText.setText(joon+"");
                changeText.setText(change+"");
                rank.setText("رتبه شما :" + RankScore);
                change_p.setProgress(maxchang_percent);
                // Code 1 is a plain refresh. Code 2 also starts the change countdown. Code 110
                // also shows msg in a dialog whose button calls get_levels again.
                switch (message.what) {
                    case 1:
                        break;
                    case 2:
                        // The duration in seconds is maxchnge minus maxchang_percent. For example,
                        // with maxchnge 30 and maxchang_percent 10, the timer runs 20 seconds and
                        // ticks once per second.
                        change_CountDownTimer=new CountDownTimer((maxchnge-maxchang_percent)*1000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                // For the first tick of that example, about 20 seconds remain, so
                                // a = 20 + 10*60 = 620, and 620*100/(30*60) gives a progress of
                                // 34.
                                int a= (int) millisUntilFinished/1000;
                                a+=(maxchang_percent*60);
                                a=(a*100)/(maxchnge*60);
                                change_p.setProgress(a);


                            }

                            // The bar is set full when the countdown ends, whatever the last tick
                            // showed.
                            public void onFinish() {
                                change_p.setProgress(100);
                            }
                        };
                        change_CountDownTimer.start();

                        break;

                    case 110:
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(GameLevel.this)
                                .title(msg)
                                .typeface(typeface, typeface)
                                .positiveText(R.string.yes)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        // Retrying reloads the whole level list and sends a fresh
                                        // set of messages to this Handler.
                                        get_levels();
                                    }
                                });
                        builder.show();
                        break;
                }
            }
        };

        ((LevelViewAdapter) mAdapter).setOnItemClickListener(new LevelViewAdapter
                .MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                int i = position;
                i = i + 1;
                // i is the one-based level of the tapped tile. A game starts only when i equals
                // Maxlevel, or when Maxlevel is 0 and the first tile is tapped. For example, with
                // Maxlevel 3, tapping position 2 starts a game, position 0 (i = 1) shows the
                // level_c_msg dialog, and position 4 (i = 5) shows the other dialog.
                if (i != Maxlevel && (Maxlevel != 0 || position != 0)) {
                    // A level below Maxlevel only shows the level_c_msg dialog. A level above it
                    // shows a fixed-title dialog whose button just closes it.
                    if (i < Maxlevel) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(GameLevel.this)
                                .title(R.string.level_c_msg)
                                .typeface(typeface, typeface)
                                .positiveText(R.string.yes);

                        builder.show();
                    } else {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(GameLevel.this)
                                .title("مرحله قبل تکمیل نشده !")
                                .typeface(typeface, typeface)
                                .positiveText(R.string.yes)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    }
                } else {
                    // MainGame hands these counters on to Question.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putInt("score", score).putInt("joon", joon).putInt("change", change).commit();
                    startActivity(new Intent(GameLevel.this, MainGame.class));
                }
                Log.i(LOG_TAG, " Clicked on Item " + position);
            }
        });
        // Called on every resume, so coming back from MainGame reloads the counters and the grid
        // from the server.
        get_levels();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume reloads the levels, which starts the countdown again.
        if (change_CountDownTimer != null)
            change_CountDownTimer.cancel();
    }

    public void Setting() {
        DisplayMetrics dm = new DisplayMetrics();
        // The settings dialog is sized to 65% of the display width and 60% of its height, measured
        // at the moment it opens.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;
        heightPixels = (int) (heightPixels * .6F);
        widthPixels = (int) (widthPixels * .65F);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(GameLevel.this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.activity_settings, null);
        TextView titleText = dialogLayout.findViewById(R.id.settings_title);
        titleText.setTypeface(typeface);
        TextView musicText = dialogLayout.findViewById(R.id.settings_music);
        musicText.setTypeface(typeface);

        TextView soundText = dialogLayout.findViewById(R.id.settings_seda);
        soundText.setTypeface(typeface);
        mBuilder.setView(dialogLayout);

        final AppCompatImageView closeButton = dialogLayout.findViewById(R.id.btn_close);
        final Switch sfx = dialogLayout.findViewById(R.id.sfx);
        final Switch bmc = dialogLayout.findViewById(R.id.bmc);
        // Both switches default to on when the key has never been stored.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        sfx.setChecked(settings.getBoolean("sound", true));
        bmc.setChecked(settings.getBoolean("music", true));
        final AlertDialog dialog = mBuilder.create();

        // Each toggle commits straight away, so the new value is saved even if the dialog is
        // dismissed some way other than the close button.
        sfx.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {

                Log.e("checked", checked + "");
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("sound", checked);
                editor.commit();

            }
        });
        bmc.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                Log.e("checked", checked + "");
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("music", checked);
                editor.commit();


            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
        // The size is applied after show(), once the dialog window exists, and uses the scaled
        // pixel values computed at the top.
        dialog.getWindow().setLayout(widthPixels, heightPixels);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


    }


    private void get_levels() {
        // Cleared before the request, so the callback starts from an empty list. The grid keeps
        // showing its current adapter until the Handler replaces it.
        results = new ArrayList<LevelObject>();

        // If no msisdn is stored, an empty string is sent in the JSON body.
        msisdn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("msisdn", "");
        postUrl = getResources().getString(R.string.api_url);

        // The endpoint name is appended to the base URL held in the api_url resource.
        postUrl += "GetLevelsNew";
        JSONObject jo = new JSONObject();

        try {
            jo.put("msisdn", msisdn);

            Log.e("msisdn-getlevel", msisdn + "");

        } catch (JSONException e) {
            Log.e("json_e", e.toString());
        }
        postBody = jo.toString();
        // postRequest only enqueues the call, so get_levels returns before any reply. Results
        // reach the screen only through mHandler.
        try {
            postRequest(postUrl, postBody);

        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Each call builds its own OkHttpClient, sends the JSON body as a POST and adds the token
     * resource as a header.
     */
    void postRequest(String postUrl, String postBody) throws IOException {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(Urls.JSON, postBody);
        Request request = new Request.Builder()
                .url(postUrl)
                .header("token", getResources().getString(R.string.token))
                .post(body)
                .build();

        // OkHttp runs these callbacks off the main thread, so they only set fields and leave all
        // view changes to mHandler through message codes.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancel the post on failure and offer a retry.
                call.cancel();
                msg = getString(R.string.net_error);
                mHandler.obtainMessage(110).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is closed and offers a retry in the same way.
                if (response.isSuccessful()) {
                    try {
                        // The body is read once and parsed twice: one copy is used for the
                        // top-level keys and Result, the other for the Levels array.
                        String jsonData = response.body().string();
                        JSONObject Jobject = new JSONObject(jsonData);
                        JSONObject Jobject2 = new JSONObject(jsonData);

                        // From here on msg holds the server's Message. If a later key is missing,
                        // the code-110 dialog shows that text instead of an error string.
                        msg = Jobject.getString("Message");
                        RankScore = Jobject.getInt("RankScore");

                        // Result holds the player's counters, the level limits, the timestamps and
                        // the ActiveUser flag.
                        Jobject = new JSONObject(Jobject.getJSONObject("Result").toString());
                        JSONArray jArray = new JSONArray(Jobject2.getJSONArray("Levels").toString());

                        int TotalLevel = Jobject.getInt("TotalLevel");
                        int MaxLevel = Jobject.getInt("MaxLevel");

                        score = Jobject.getInt("Scores");
                        change = Jobject.getInt("Change");
                        joon = Jobject.getInt("Joon");
                        // When Compleated is 1, MaxLevel is raised by one, so the next level opens
                        // and becomes the tap target. For example, MaxLevel 4 with Compleated 1
                        // opens levels 1 to 5.
                        int completed=Jobject.getInt("Compleated");
                        if(completed==1){
                            MaxLevel++;
                        }


                        maxchnge = Jobject.getInt("ChangeMaxTime");
                        // These are narrowed to short, so they keep their value only within the
                        // short range.
                        short max_change = (short) Jobject.getInt("ChangeMaxTime");
                        short max_joon = (short) Jobject.getInt("JoonMaxTime");
                        // An inactive user has the login flag cleared and the activity finished.
                        // finish() does not end this method, so the list below is still built and
                        // the messages are still sent.
                        if (!Jobject.getBoolean("ActiveUser")) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            editor.putBoolean("login", false);
                            editor.commit();
                            finish();


                        }


                        String JoonTimeString = Jobject.getString("JoonDateTime");
                        String changetime = Jobject.getString("ChangeDateTime");
                        String timenow = Jobject.getString("DateTimeNow");

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        // With no change left, one is granted locally once ChangeMaxTime minutes
                        // have passed since ChangeDateTime. For example, ChangeMaxTime 30 with 45
                        // minutes elapsed gives 30 - 45 = -15, so change becomes 1. A parse
                        // failure leaves change at 0.
                        if (change == 0) {
                            try {
                                java.util.Date datenow = format.parse(timenow);
                                java.util.Date nochange = format.parse(changetime);
                                long time = (datenow.getTime() - nochange.getTime()) / 1000;

                                int minutes = (int) time / 60;
                                if ((max_change - minutes) <= 0) {
                                    change++;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }


                        Maxlevel = MaxLevel;
                        // Read again from the same key, so cmp matches the condition that raised
                        // MaxLevel above.
                        if ((Jobject.getInt("Compleated")) == 1) {
                            cmp = true;
                        } else {
                            cmp = false;
                        }
                        results = new ArrayList<LevelObject>();


                        Boolean open;

                        results = new ArrayList<LevelObject>();
                        String changeDateString = Jobject.getString("ChangeDateTime");
                        String nowtime = Jobject.getString("DateTimeNow");
                        SimpleDateFormat sdf =
                                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        try {
                            //Parsing the String
                            java.util.Date mDate = sdf.parse(changeDateString);
                            java.util.Date nowDate = sdf.parse(nowtime);
                            long changeMinutes =(mDate.getTime() / 1000)/60;
                            Long nowMinutes=(nowDate.getTime() / 1000)/60;
                            System.out.println("base :: " + changeMinutes);
                            System.out.println("now :: " + nowMinutes);
                            // The value is the number of whole minutes by which ChangeDateTime
                            // lies ahead of the server's now. For example, ten minutes ahead gives
                            // 10. Only a positive value starts the countdown, once the list
                            // below is complete.
                            double minutesAhead=changeMinutes-nowMinutes;
                            // The cast to int keeps the whole-minute count. For example, 10
                            // minutes ahead gives 10, while a parse failure leaves the previous
                            // value in place.
                            maxchang_percent = (int)minutesAhead;
                            System.out.println("percent :: " + maxchang_percent+"  minutesAhead="+minutesAhead);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Builds TotalLevel tiles in order. Tile i opens when i+1 <= MaxLevel, and
                        // the first tile also opens when MaxLevel is 0. With MaxLevel 3 and
                        // TotalLevel 5, tiles 1 to 3 are open and tiles 4 and 5 are locked.
                        for (int i = 0; i < TotalLevel; i++) {
                            open = false;

                            if (i + 1 <= MaxLevel) {

                                open = true;
                            }
                            if (MaxLevel == 0 && i == 0) {
                                open = true;
                            }
                            LevelObject obj = new LevelObject("", false, "", "");
                            obj.setopen(open);
                            if (open) {
                                obj.setImg("open");
                            } else {
                                // A locked tile gets image "1" or "2" from the parity of
                                // nextInt(50), so locked tiles can change their look on each
                                // reload.
                                Random rand = new Random();
                                int n = rand.nextInt(50);
                                if ((n % 2) == 0) {
                                    obj.setImg("1");
                                } else {
                                    obj.setImg("2");
                                }

                            }

                            obj.setprice("");

                            obj.setPrize("");
                            results.add(i, obj);
                        }


                        // Code 2 is sent before code 1, and both go to the same Handler. Each one
                        // refreshes the views, but only code 2 starts the timer.
                        if(maxchang_percent>0){
                            mHandler.obtainMessage(2).sendToTarget();
                        }
                        mHandler.obtainMessage(1).sendToTarget();
                        Log.e("json ", jsonData);

                    } catch (JSONException e) {
                        // A missing or mistyped key lands here and shows msg with a retry button.
                        Log.e("level excp", e.toString());
                        e.printStackTrace();
                        mHandler.obtainMessage(110).sendToTarget();
                    }
                } else {
                    response.close();
                    onFailure(call, new IOException(response.message()));
                }
            }
        });

    }

    /**
     * -1 marks an int argument as absent, and null marks GameAnswer as absent. Absent Scores,
     * Joon, Change and GameAnswer are sent as empty strings. Absent Compleated and GameScore are
     * left out of the body, because org.json's put with a null value removes the key. Counters
     * that are present also overwrite the local fields.
     */
    private void update(int Scores, int Joon, int Change, String GameAnswer, int Compleated, int GameScore) {

        postUrl = getResources().getString(R.string.api_url);
        postUrl += "UpdateCustomerGame";
        msisdn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("msisdn", "");

        JSONObject jo = new JSONObject();

        try {
            jo.put("msisdn", msisdn);


            if (Scores != -1) {
                score = Scores;
                jo.put("Scores", Scores);
            } else {
                jo.put("Scores", "");
            }
            if (Joon != -1) {
                joon = Joon;
                jo.put("Joon", Joon);
            } else {
                jo.put("Joon", "");
            }
            if (Change != -1) {
                change = Change;
                jo.put("Change", Change);
            } else {
                jo.put("Change", "");
            }
            if (GameAnswer != null) {
                jo.put("GameAnswer", GameAnswer);
            } else {
                jo.put("GameAnswer", "");
            }
            if (Compleated != -1) {
                jo.put("Compleated", Compleated);
            } else {
                jo.put("Compleated", null);
            }
            if (GameScore != -1) {
                jo.put("GameScore", GameScore);
            } else {
                jo.put("GameScore", null);
            }


            Log.e("update : ", jo.toString());

        } catch (JSONException e) {
            Log.e("json_e", e.toString());
        }
        postBody = jo.toString();
        try {
            update_process(postUrl, postBody);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sent right after the call is enqueued, so the views show the local counters before the
        // server replies.
        Message completeMessage =
                mHandler.obtainMessage(1);
        completeMessage.sendToTarget();

    }

    /**
     * A failure is only cancelled, and a reply body is logged whatever its status, so nothing here
     * changes the fields or the screen.
     */
    void update_process(String postUrl, String postBody) throws IOException {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(Urls.JSON, postBody);
        Request request = new Request.Builder()
                .url(postUrl)
                .header("token", getResources().getString(R.string.token))
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancel the post on failure.
                call.cancel();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                }

                // string() reads the whole body and closes it.
                Log.d("TAG", response.body().string());
            }
        });

    }

    /**
     * Resets results as well as returning it, so the first adapter and the field start from the
     * same empty list.
     */
    private ArrayList<LevelObject> getDataSet() {

        results = new ArrayList<LevelObject>();


        return results;
    }

    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


}
