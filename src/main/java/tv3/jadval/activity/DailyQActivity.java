/*
 * Runs a daily word puzzle: the question, the answer and any prefilled letters are read from
 * default shared preferences, and the player types with a 32-key Persian keyboard into up to 15
 * answer cells. Every key goes through add_letter, where a letter fills the first free cell, "b"
 * clears the last typed cell and "o" compares the joined cells with the stored answer. A correct
 * answer sets both dailylastanswer and dailylastanswered to true and finishes the activity; a
 * wrong one shows a red message. Creation also sends an UpdateCustomerDailyGame request with empty
 * score and answer. Two SoundPools play the effects when the sound preference is on, and the
 * "music" preference switches key vibration.
 */
package tv3.jadval.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv3.jadval.R;
import tv3.jadval.constant.Urls;

public class DailyQActivity extends AppCompatActivity {
    TextView resultView;
    TextView questionView;
    TextView percentageView;
    MaterialDialog loading;
    Handler mHandler;
    ProgressBar timeProgress;
    CountDownTimer countDownTimer;
    final int maxStreams = 200;
    final int initialCount = 1;
    final float weightScale = 14.63F;
    SoundPool soundPool;
    SoundPool soundPoolOk;
    int soundIdChange;
    int soundIdTiktak;
    int soundIdOk;
    int soundIdNotOk;
    Typeface lalezarTypeface;
    Vibrator vibe;
    /**
     * Used only to set the time label to 30 at creation.
     */
    final int max_time = 30;
    /**
     * Letters in keyboard order: key[i] is typed by the button with id k(i+1), so k1 types the
     * first entry and k32 the last.
     */
    final String[] key = new String[]{
            "چ", "ج", "ح", "خ", "ه", "ع", "غ", "ف", "ق", "ث",
            "ص", "ض", "پ", "ب", "م", "ن", "ت", "ا", "ل", "ی",
            "س", "ش", "ک", "گ", "و", "د", "ذ", "ر", "ز", "ژ", "ط", "ظ"};
    Button[] btn_key = new Button[key.length];
    /**
     * Bound to ids a0t through a14t, so an answer may have at most 15 letters.
     */
    TextView[] answerViews = new TextView[15];
    int[] relataion_ans = new int[225];
    String[] user_ans_arr = new String[256];
    Integer count = 100;
    String nowQuestion;
    String answerText;
    int slen = 0;
    /**
     * One flag per answer letter, true for a cell prefilled from dailyuserch; typing, deleting and
     * tap-to-clear all skip true cells.
     */
    Boolean[] user_fill;
    public String postUrl = "https://reqres.in/api/users/";
    public String postBody = "{\"name\": \"morpheus\",\"job\": \"leader\"}";
    int score;
    String msisdn = "";
    LinearLayout leftCursor;
    LinearLayout rightCursor;
    boolean playtik = true;
    Boolean soundon = true;
    Boolean vibreon = true;

    int anslength = 0;
    ImageView taviz;
    /**
     * False at every creation, so the setup block in onCreate runs once and then sets it.
     */
    Boolean show_ans = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_q);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // soundPoolOk holds only the success sound, so it can still play after the correct-answer
        // path releases soundPool.
        soundPool = new SoundPool(maxStreams,
                AudioManager.STREAM_MUSIC, 0);
        soundPoolOk = new SoundPool(maxStreams,
                AudioManager.STREAM_MUSIC, 0);
        soundIdChange = soundPool.load(getApplicationContext(), R.raw.change, 1);
        soundIdTiktak = soundPool.load(getApplicationContext(), R.raw.tiktak, 1);
        soundIdOk = soundPoolOk.load(getApplicationContext(), R.raw.ok, 1);
        soundIdNotOk = soundPool.load(getApplicationContext(), R.raw.notok, 1);

        timeProgress = findViewById(R.id.timeprogress);
        resultView = findViewById(R.id.result);
        percentageView = findViewById(R.id.percentage);
        leftCursor = findViewById(R.id.leftcursor);
        rightCursor = findViewById(R.id.rightcursor);
        questionView = findViewById(R.id.game_question);
        taviz = findViewById(R.id.taviz);
        taviz.setVisibility(View.INVISIBLE);
        lalezarTypeface = Typeface.createFromAsset(getAssets(), "fonts/lalezar.otf");
        Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/myriad_bold.otf");
        Typeface lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/yekan.ttf");
        final ConstraintLayout rootLayout = findViewById(R.id.cl);
        // The tiled background is applied to the root layout once it is decoded; a failed load is
        // only logged.
        Picasso.get().load(R.drawable.backreapet).into(new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                rootLayout.setBackground(new BitmapDrawable(bitmap));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e("fa", e.toString());
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
        percentageView.setText("" + max_time);
        SharedPreferences settings;
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        soundon = settings.getBoolean("sound", true);
        vibreon = settings.getBoolean("music", true);
        nowQuestion = settings.getString("dailynowq", "");
        Log.e("q", nowQuestion);
        answerText = settings.getString("dailynowa", "");
        score = settings.getInt("dailyscore", 0);
        String userNow = settings.getString("dailyuserch", "");
        // One entry per cell; String.split drops trailing empty entries, so "x,," yields a single
        // entry, and an empty preference yields one empty entry.
        final String[] nowUserArray = userNow.split(",");
        user_fill = new Boolean[answerText.length()];

        for (int b = 0; b < answerViews.length; b++) {
            // Cell ids are found by name at runtime, so the layout must define all 15 even when
            // the answer is shorter.
            final String wID = "a" + (b) + "t";
            final int resID = getResources().getIdentifier(wID, "id", getPackageName());
            answerViews[b] = findViewById(resID);
            answerViews[b].setTypeface(lightTypeface);
            answerViews[b].setText("");
            answerViews[b].setVisibility(View.GONE);
            final int finalB = b;
            answerViews[b].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a typed cell clears it; prefilled cells keep their letter.
                    if (!user_fill[finalB]) answerViews[finalB].setText("");
                }
            });

        }
        // The weight sum is 2 plus one per answer letter: a 5-letter answer gives 7.
        int w = 2;
        for (int s = 0; s < answerText.length(); s++) {
            answerViews[s].setVisibility(View.VISIBLE);
            w++;
        }
        // All cells start unlocked, then each entry from dailyuserch is shown and locks its cell
        // only when it is non-empty.
        Arrays.fill(user_fill, false);
        for (int m = 0; m < nowUserArray.length; m++) {
            answerViews[m].setText(nowUserArray[m] + "");
            if (nowUserArray[m].equals("")) user_fill[m] = false;
            else user_fill[m] = true;
        }
        Log.e("w", w + "");
        ((LinearLayout) findViewById(R.id.c)).setWeightSum(w);

        percentageView.setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.timelabel)).setTypeface(lalezarTypeface);
        percentageView.setTypeface(lalezarTypeface);
        percentageView.setRotation(-5);
        questionView.setTypeface(lalezarTypeface);

        final Button taeedButton = findViewById(R.id.keyboard_taeed);

        taeedButton.setTypeface(lightTypeface);
        taeedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                add_letter("o");

            }
        });
        Button delButton = findViewById(R.id.k_backspace);

        delButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                add_letter("b");

            }
        });
        // Reports the opening with empty score and answer, writes the score back unchanged and
        // sets dailylastanswer false; start() then commits it as true, so after both commits
        // dailylastanswer is true and dailylastanswered false.
        if (!show_ans) {
            update(-1, null, -1);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("dailyscore", score);
            editor.putBoolean("dailylastanswer", false);
            editor.commit();
            taeedButton.setVisibility(View.VISIBLE);
            start();
            questionView.setText(settings.getString("dailynowq", ""));
            show_ans = true;
        }


        // Bind each keyboard button to its letter
        for (int i = 0; i < btn_key.length; i++) {
            // Buttons are found by the names k1 to k32, so the layout must define one per entry in
            // key.
            final String wID = "k" + (i + 1);
            final int resID = getResources().getIdentifier(wID, "id", getPackageName());
            btn_key[i] = findViewById(resID);
            btn_key[i].setTypeface(lightTypeface);
            final int finalI = i;
            btn_key[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    add_letter(key[finalI]);

                }
            });
        }


    }

    private void playtaviz() {
        if (soundon) {
            soundPool.play(soundIdChange, 1f, 1f, 0, 0, 1);

        }
    }

    /**
     * Both pools are released before finishing; any exception from releasing is ignored, so the
     * activity still closes.
     */
    @Override
    public void onBackPressed() {
        try {
            soundPoolOk.release();
            soundPool.release();
            freeMemory();
        } catch (Exception ex) {

        }
        this.finish();
        super.onBackPressed();
    }

    /**
     * Pools are released whenever the screen is hidden; onResume builds new ones, so sounds work
     * again on return.
     */
    @Override
    public void onStop() {
        try {
            soundPool.release();
            soundPoolOk.release();
            freeMemory();
        } catch (RuntimeException e) {
        }
        Log.e("stopn", "ok");
        super.onStop();
    }

    /**
     * Only asks the runtime to finalize and collect garbage; the runtime may ignore both requests.
     */
    public void freeMemory() {

        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Marks the daily game as opened but not yet solved.
     */
    private void start() {


        SharedPreferences settings;
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("dailylastanswer", true);
        editor.putBoolean("dailylastanswered", false);
        editor.commit();
    }

    /**
     * "o" checks and "b" deletes, and neither is in key, so no letter button can trigger them;
     * anything else is typed as a letter.
     */
    private void add_letter(String letter) {
        Log.e("letter :", letter);
        if (vibreon) {
            // Every key, check and delete included, vibrates for 100 ms when vibration is on.
            vibe.vibrate(100);
        }

        switch (letter) {
//delete
            case "b":
                resultView.setText("");
                // Scans from the last cell back and clears the right-most filled cell that is not
                // prefilled, so prefilled letters survive deletion.
                for (int i = answerText.length() - 1; i >= 0; i--) {
                    if (!answerViews[i].getText().equals("") && !user_fill[i]) {
                        answerViews[i].setText("");
                        break;
                    }
                }
                break;
            case "o":


                // The dialog is dismissed on a wrong answer, and on a correct one before the
                // activity finishes.
                loading = new MaterialDialog.Builder(DailyQActivity.this)
                        .title(R.string.checking)
                        .typeface(lalezarTypeface, lalezarTypeface)
                        .content(R.string.please_wait)
                        .progress(true, 0)
                        .show();


                resultView.setText("");

                String ansyouwrite = "";
                // Joins the visible cells in order; a blank cell adds nothing, so with 4 cells and
                // one blank the text has 3 letters and cannot match.
                for (int i = 0; i < answerText.length(); i++) {
                    ansyouwrite += answerViews[i].getText();
                }
                SharedPreferences settings;
                settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (ansyouwrite.equals(answerText)) {
                    if (soundon) {
                        soundPoolOk.play(soundIdOk, .6f, .6f, 1, 0, 1f);
                    }


                    // Records a solved game with both flags true, unlike the true and false pair
                    // written on opening.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("dailylastanswer", true);
                    editor.putBoolean("dailylastanswered", true);
                    editor.commit();


                    // soundPool is paused and released, but soundPoolOk is kept so the success
                    // sound can go on playing through the 500 ms wait on the main thread.
                    try {
                        soundPool.autoPause();
                        soundPool.release();
                        freeMemory();
                    } catch (Exception s) {

                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        soundPoolOk.release();
                    }
                    loading.dismiss();
                    DailyQActivity.this.finish();

                } else {
                    if (soundon) {

                        soundPool.play(soundIdNotOk, .4f, .4f, 1, 0, 1f);
                    }

                    resultView.setTextColor(Color.RED);
                    resultView.setText(R.string.not_ok);
                    loading.dismiss();
                }

                break;
            default:

                // A typed letter goes into the first empty cell that is not prefilled; when every
                // cell is filled the letter is dropped.
                for (int i = 0; i < answerText.length(); i++) {
                    if (!user_fill[i] && answerViews[i].getText().equals("")) {
                        answerViews[i].setText(letter);

                        break;
                    }
                }


                break;
        }
    }

    /**
     * -1 and null mean unset: an unset score or answer is sent as an empty string, while put with
     * a null value drops Compleated entirely. The call from onCreate therefore sends
     * {"msisdn":...,"DailyGameScore":"","GameAnswer":""}.
     */
    private void update(int Scores, String GameAnswer, int Compleated) {
        postUrl = getResources().getString(R.string.api_url);
        postUrl += "UpdateCustomerDailyGame";
        msisdn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("msisdn", "");
        JSONObject jo = new JSONObject();
        try {
            jo.put("msisdn", msisdn);
            if (Scores != -1) {
                jo.put("DailyGameScore", Scores);
            } else {
                jo.put("DailyGameScore", "");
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
            Log.e("update : ", jo.toString());
        } catch (JSONException e) {
            Log.e("json_e", e.toString());

        }
        postBody = jo.toString();
        try {
//requres network

            update_process(postUrl, postBody);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Queued on OkHttp's threads, so it returns at once; a successful reply body is only logged,
     * and a failure is dropped.
     */
    void update_process(String postUrl, String postBody) throws IOException {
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
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    Log.e("updated resp : ", response.body().string());

                }
                response.close();
            }
        });
    }

    /**
     * Reloads question, answer and score from preferences; cells and user_fill are not rebuilt
     * here, so the letters on screen stay as onCreate set them.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences settings;
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        nowQuestion = settings.getString("dailynowq", "");
        Log.e("q", nowQuestion);
        answerText = settings.getString("dailynowa", "");
        score = settings.getInt("dailyscore", 0);
        // onStop releases the pools, so they are made anew before the sounds are reloaded.
        soundPool.release();
        soundPoolOk.release();
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        soundPoolOk = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        soundIdChange = soundPool.load(this, R.raw.change, 1);
        soundIdTiktak = soundPool.load(this, R.raw.tiktak, 1);
        soundIdOk = soundPoolOk.load(this, R.raw.ok, 1);
        soundIdNotOk = soundPool.load(this, R.raw.notok, 1);
        super.onResume();
    }
}
