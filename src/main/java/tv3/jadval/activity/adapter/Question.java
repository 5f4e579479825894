/*
 * Runs one crossword-style question: it reads the current question, answer, counters and prefilled
 * letters from the default SharedPreferences and shows one cell per answer letter, which the
 * player fills from a 32-key on-screen keyboard. Tapping the question starts MyTask, a background
 * countdown whose progress updates drive the progress bar, the left cursor's weight, the seconds
 * label and a one-time tick sound. The activity finishes when the confirm key finds the typed
 * cells equal to the stored answer, when the countdown runs out, or when the swap image is used,
 * and each of these paths writes the lastanswer flag to preferences. The sound pools, count and
 * the cell arrays are fields shared by the activity callbacks and the task.
 */
package tv3.jadval.activity.adapter;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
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
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv3.jadval.R;
import tv3.jadval.constant.Urls;

public class Question extends AppCompatActivity {

    /**
     * Expected answer read from "nowa"; its length sets how many of the 15 answer cells show, and
     * every cell loop indexes answerTexts by it, so it can hold at most 15 characters.
     */
    String ans;
    TextView[] answerTexts = new TextView[15];
    String questionString;
    TextView questionView;
    LinearLayout leftCursor,rightCursor;
    /**
     * soundPool holds the swap, tick and wrong-answer sounds, and okSoundPool holds only the
     * right-answer sound, so the right-answer path can release soundPool and still play through
     * okSoundPool.
     */
    SoundPool soundPool,okSoundPool;
    int soundIdChange, soundIdTiktak, soundIdOk, soundIdNotOk ;
    Typeface font;
    final int maxStreams = 200;
    final int stepCounter = 1;
    /**
     * Layout weight of the left cursor at full time; onProgressUpdate scales it by count/100, so
     * count 50 gives 7.315.
     */
    final float weightScale = 14.63f;
    String msisdn;
    ImageView taviz;
    MyTask mytask;
    public String postUrl = "https://reqres.in/api/users/";
    public String postBody = "{\"name\": \"morpheus\",\"job\": \"leader\"}";
    ProgressBar progressBar;
    TextView resultText,percentageText;
    MaterialDialog loading;
    /**
     * Countdown position from 100 down to 0, one step per 300 ms, so a full run takes about 30 s
     * to match max_time. It is never reset, so a new MyTask continues from where the last one
     * stopped.
     */
    Integer count = 100;
    Handler mHandler;
    CountDownTimer countDownTimer;
    /**
     * Loaded from preferences; score and joon are written back as loaded, and only change is
     * altered, lowered by one by the swap image.
     */
    int score = 0,joon = 0,change = 0;
    final int max_time = 30;
    Vibrator vibe;
    /**
     * Cleared after the first tick sound, so the stretch in which the label reads 10 starts the
     * sound only once.
     */
    boolean playtik = true;
    Boolean soundon = true;
    Boolean vibreon = true;
    int anslength = 0;
    /**
     * Becomes true once the question has been tapped and the countdown started; it stops a second
     * tap from starting another task and tells onResume whether to restart one.
     */
    Boolean show_ans = false;
    /**
     * One flag per answer cell; true marks a letter prefilled from "userch", which typing,
     * backspace and cell taps leave untouched.
     */
    Boolean[] user_fill;

    /**
     * The 32 keyboard letters; key[i] is typed by the button with id k(i+1).
     */
    final String[] key = new String[]{"چ" , "ج", "ح", "خ", "ه", "ع", "غ", "ف", "ق", "ث", "ص", "ض", "پ", "ب", "م", "ن",
                 "ت", "ا", "ل", "ی", "س", "ش", "ک", "گ", "و", "د", "ذ", "ر", "ز", "ژ", "ط", "ظ"};
    Button [] btn_key = new Button [key.length];

    int[] relataion_ans = new int [225];
    String [] user_ans_arr = new String [256];
    int slen = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_enter_activity);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);


        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        soundPool= new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        okSoundPool= new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);


        soundIdChange=soundPool.load(getApplicationContext(), R.raw.change, 1);
        soundIdTiktak=soundPool.load(getApplicationContext(), R.raw.tiktak, 1);
        soundIdOk=okSoundPool.load(getApplicationContext(), R.raw.ok, 1);
        soundIdNotOk=soundPool.load(getApplicationContext(), R.raw.notok, 1);


        progressBar = findViewById(R.id.timeprogress);
        resultText = findViewById(R.id.result);
        percentageText = findViewById(R.id.percentage);

        leftCursor=findViewById(R.id.leftcursor);
        rightCursor=findViewById(R.id.rightcursor);

        questionView=findViewById(R.id.game_question);
        taviz=findViewById(R.id.taviz);
        taviz.setVisibility(View.INVISIBLE);
        font= Typeface.createFromAsset(getAssets(),"fonts/lalezar.otf");
        Typeface bold= Typeface.createFromAsset(getAssets(),"fonts/myriad_bold.otf");
        final Typeface yekan= Typeface.createFromAsset(getAssets(),"fonts/yekan.ttf");
        final ConstraintLayout rootLayout = findViewById(R.id.cl);
        Picasso.get().load(R.drawable.backreapet).into(new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                rootLayout.setBackground(new BitmapDrawable(bitmap));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                Log.e("fa",e.toString());

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        });


        // Shows the full 30 seconds before any countdown starts.
        percentageText.setText(String.valueOf(max_time));

        SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        soundon = settings.getBoolean("sound", true);
        vibreon = settings.getBoolean("music", true);
        questionString = settings.getString("nowq","");
        Log.e("q",questionString);

        ans = settings.getString("nowa","");
        score = settings.getInt("score", 0);
        joon = settings.getInt("joon", 0);
        change = settings.getInt("change",0);


        String userch = settings.getString("userch","");
        // "userch" holds one prefilled letter per cell, separated by commas, with an empty slot
        // for an open cell; "x,,y" splits into three entries and fixes cells 0 and 2. An empty
        // string still splits into one empty entry, so cell 0 stays open.
        String [] user_ch = userch.split(",");
        user_fill = new Boolean[ans.length()];
        // Weight sum of the answer row: 2 plus one per answer letter, so a five-letter answer
        // gives 7 and the visible cells share the row with two spare weight units.
        int modw = 2;

        for (int i = 0; i < answerTexts.length; i++) {
            String wID = "a" + String.valueOf(i) + "t";
            // Cell ids are looked up by name, a0t to a14t, so each of the 15 must exist in the
            // layout for the calls below to work.
            int resID = getResources().getIdentifier(wID, "id", getPackageName());
            answerTexts[i] =findViewById(resID);
            answerTexts[i].setTypeface(yekan);
            answerTexts[i].setText("");
            answerTexts[i].setVisibility(View.GONE);

            final int finalI = i;
            // Tapping a cell clears it unless its letter was prefilled.
            answerTexts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!user_fill[finalI]) {
                        answerTexts[finalI].setText("");
                    }

                }
            });


        }


       // Spends one change: it sends the new change count to the server, stores the counters with
       // lastanswer false, and closes the activity without judging the answer. The image is made
       // visible only when change is above zero.
       taviz.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

                   change-=1;
                   playtaviz();

                   // With -1 and null for the rest, the request carries the new Change value with
                   // Scores, Joon and GameAnswer empty.
                   update(-1, -1, change, null, -1);

                   SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                   SharedPreferences.Editor editor = settings.edit();
                   editor.putInt("joon", joon);
                   editor.putInt("change", change);
                   editor.putInt("score", score);
                   editor.putBoolean("lastanswer", false);
                   okSoundPool.release();
                   editor.commit();



                    // The pause on the main thread gives the swap sound time to play before
                    // soundPool is released.
                    try {Thread.sleep(350);} catch (InterruptedException e) {}
                   soundPool.release();

                   finish();

           }
       });

        for (int i = 0; i < ans.length(); i++) {
            answerTexts[i].setVisibility(View.VISIBLE);
            modw+=1;
        }



        // All cells start open; the loop below marks the ones that got a prefilled letter.
        Arrays.fill(user_fill, false);
        for (int i = 0; i < user_ch.length; i++) {
            answerTexts[i].setText("" + user_ch[i]);

            if (user_ch[i].equals("")) {
                user_fill[i] = false;
            } else {
                user_fill[i] = true;
            }
        }

        Log.e("w", modw + "");

        LinearLayout answerRow = findViewById(R.id.c);
        answerRow.setWeightSum(modw);

        percentageText.setTypeface(bold);
        ((TextView)findViewById(R.id.timelabel)).setTypeface(font);

        percentageText.setTypeface(font);
        percentageText.setRotation(-5f);
        questionView.setTypeface(font);


        Button taeedButton = findViewById(R.id.keyboard_taeed);
        taeedButton.setTypeface(yekan);
        taeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "o" and "b" are control codes for add_letter and differ from every key letter.
                add_letter("o");
            }
        });

        Button delButton = findViewById(R.id.k_backspace);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add_letter("b");
            }
        });

        // The first tap stores the counters, shows the swap image only if change is above zero,
        // and starts the countdown; show_ans makes later taps do nothing.
        questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!show_ans) {

                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("joon", joon);
                    editor.putInt("change", change);
                    editor.putInt("score", score);
                    editor.putBoolean("lastanswer", false);
                    editor.commit();


                    if (change > 0) {
                        taviz.setVisibility(View.VISIBLE);
                    } else {
                        taviz.setVisibility(View.INVISIBLE);
                    }

                    taeedButton.setVisibility(View.VISIBLE);

                    start();
                    show_ans = true;
                }
            }

        });


        // Button ids k1 to k32 match key by index.
        for (int i=0;i<btn_key.length;i++) {

            String wID = "k" + String.valueOf(i+1);
            int resID = getResources().getIdentifier(wID, "id", getPackageName());
            btn_key[i] =findViewById(resID);
            btn_key[i].setTypeface(yekan);
            final int finalI = i;
            btn_key[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //add char
                    add_letter(key[finalI]);
                }
            });


        }

    }


    private void playtaviz() {
        if (soundon) {
            soundPool.play(soundIdChange, 1.0f, 1.0f, 0, 0, 1);
        }
    }


    /**
     * mytask is null until the question is tapped, so cancelling it before then throws; the catch
     * swallows that, skipping freeMemory, and finish still runs.
     */
    @Override
    public void onBackPressed() {

        try {
            okSoundPool.release();
            soundPool.release();
            mytask.cancel(true);
            freeMemory();
        }
        catch (Exception e){
        }
        finish();
        super.onBackPressed();
    }


    /**
     * Cancelling mytask here sends it to onCancelled instead of onPostExecute, so the answer is
     * not judged while the activity is stopped.
     */
    @Override
    public void onStop() {
        try {
            soundPool.release();
            okSoundPool.release();

            mytask.cancel(true);
            freeMemory();
        }catch (RuntimeException e1){
        }


        Log.e("stopn","ok");

        super.onStop();
    }

        /**
         * Requests finalization and garbage collection; every caller runs it after releasing pools
         * and cancelling the task.
         */
        public void freeMemory() {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        }


    /**
     * Marks the question as attempted and not yet answered before the countdown starts, so these
     * flags stand if the activity ends without a verdict; a correct confirm or onPostExecute
     * overwrites lastanswered.
     */
    private void start()
    {

        SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("lastanswer",true);
        editor.putBoolean("lastanswered",false);
        editor.commit();

        // The bar uses the same 0 to 100 scale as count.
        progressBar.setMax(100);
        mytask = new MyTask();
        mytask.execute(max_time);


    }

    /**
     * Handles every keyboard press: "b" deletes, "o" checks, and anything else is a letter to
     * place. Each press vibrates for 100 ms when the "music" preference is on.
     */
    private void add_letter(String letter) {

        Log.e("letter :",letter);

        if (vibreon) {
            vibe.vibrate(100);
        }

        switch (letter) {
            case "b":
                resultText.setText("");

                // Scans from the last cell backward and clears the first one that has text and is
                // not prefilled; with cells x, y (prefilled), z and an empty one, it clears z.
                for (int j = (ans.length() - 1); j >= 0; j--) {

                    if (!answerTexts[j].getText().equals("")) {
                        if (!user_fill[j]) {
                            answerTexts[j].setText("");
                            break;
                        }
                    }
                }
                break;
            case "o":

                    loading  = new MaterialDialog.Builder(this)
                            .title(R.string.checking)
                            .typeface(font,font)
                            .content(R.string.please_wait)
                            .progress(true, 0)
                            .show();

                resultText.setText("");

                // The typed answer joins the cells in order; an empty cell adds nothing, so any
                // gap makes the string shorter than ans and the check fails.
                String u_ans = "";
                for (int k = 0; k < ans.length(); k++) {
                    u_ans += answerTexts[k].getText();
                }

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (u_ans.equals(ans)) {
                    if (soundon) {
                        okSoundPool.play(soundIdOk, 0.6f, 0.6f, 1, 0, 1);
                    }

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("lastanswer",true);
                    editor.putBoolean("lastanswered",true);
                    editor.commit();

                    // Cancelling mytask sends it to onCancelled, so onPostExecute does not judge
                    // the answer a second time or overwrite the flags just written.
                    try {
                        soundPool.autoPause();
                        soundPool.release();
                        mytask.cancel(true);
                        freeMemory();
                    }catch (Exception e){}

                    // Delays finish by 500 ms while okSoundPool, still unreleased on this path,
                    // plays the right-answer sound; it is released here only if the sleep is
                    // interrupted.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        okSoundPool.release();
                    }
                        loading.dismiss();
                        finish();

                } else {

                    if (soundon) {
                        soundPool.play(soundIdNotOk, 0.4f, 0.4f, 1, 0, 1);
                    }

                    // A wrong answer leaves the cells and the countdown running, so the player can
                    // edit and confirm again.
                    resultText.setTextColor(Color.RED);
                    resultText.setText(R.string.not_ok);
                    loading.dismiss();
                }
                break;
            default:

                // Puts the letter in the first open cell from the left that is not prefilled; if
                // every cell has text, the press is ignored.
                int i = 0;
                while (i < ans.length()) {

                    if (!user_fill[i]) {
                        if (answerTexts[i].getText().equals("")) {
                            answerTexts[i].setText(letter);
                            break;
                        }
                    }
                    i++;
                }
                break;

        }

    }

    /**
     * Builds the JSON body for the UpdateCustomerGame endpoint under the api_url resource, adds
     * the msisdn stored in preferences, and hands it to update_process.
     */
    private void update(int Scores,int Joon,int Change, String GameAnswer,int Compleated)
    {

        postUrl = getResources().getString(R.string.api_url);
        postUrl += "UpdateCustomerGame";
        msisdn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("msisdn","");

        // -1 (or null) marks a value that is sent empty
        JSONObject jo = new JSONObject();
        try {


                jo.put("msisdn", msisdn);
                if (Scores != -1) {jo.put("Scores", Scores);} else {
                    jo.put("Scores","");}
                if (Joon != -1) {jo.put("Joon", Joon);} else {
                    jo.put("Joon","");}
                if (Change != -1) {jo.put("Change",Change);} else {
                    jo.put("Change","");}
                if (GameAnswer != null) {jo.put("GameAnswer",GameAnswer);} else {
                    jo.put("GameAnswer","");}
                // Android's org.json removes a key put with a null value, so Compleated is left
                // out of the body rather than sent empty.
                if (Compleated != -1) {jo.put("Compleated",Compleated);}
                else {jo.put("Compleated",null);}


        Log.e("update : ", jo.toString());

        } catch (JSONException e) {

            Log.e("json_e", e.toString());

        }

        // The postBody and postUrl fields are overwritten on every call, so their initial values
        // are never sent by this method.
        postBody = jo.toString() ;


        try {
            update_process(postUrl, postBody);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }


    }


    void update_process(String postUrl, String postBody) throws IOException {

        OkHttpClient client = new OkHttpClient();

        // Sent asynchronously; the callbacks run on an OkHttp thread, not the UI thread, and the
        // reply body only reaches the log.
        RequestBody body = RequestBody.create(Urls.JSON, postBody);

        // The token string resource goes in a "token" header, and the body carries the media type
        // from Urls.JSON.
        Request request = new Request.Builder().url(postUrl)
                .header("token",getResources().getString(R.string.token))
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A failed request is only cancelled; it is neither retried nor shown to the
                // player.
                call.cancel();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {

                    // body().string() reads the whole reply and runs only for a successful status,
                    // while close runs for every response.
                    Log.e("updated resp : ",response.body().string());

                }
                response.close();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the question and counters, so values stored while the activity was stopped are
        // picked up.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        questionString = settings.getString("nowq","");
        Log.e("q",questionString);

        ans = settings.getString("nowa","");
        score = settings.getInt("score", 0);
        joon = settings.getInt("joon", 0);
        change = settings.getInt("change",0);

        // onStop releases the pools, so they are made anew and all sounds reloaded.
        soundPool.release();
        okSoundPool.release();
        soundPool= new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        okSoundPool= new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        soundIdChange=soundPool.load(this, R.raw.change, 1);
        soundIdTiktak=soundPool.load(this, R.raw.tiktak, 1);
        soundIdOk=okSoundPool.load(this, R.raw.ok, 1);
        soundIdNotOk=soundPool.load(this, R.raw.notok, 1);
        // onStop cancels the countdown of a shown question, so it goes on here from count.
        if (show_ans && mytask.isCancelled()) {
            mytask = new MyTask();
            mytask.execute(max_time);
        }
        super.onResume();
    }

    private void ontik() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    // Counts down from count every 300 ms, then checks the answer and closes the activity
    private class MyTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // The loop ends when count drops below 0 or the task is cancelled; from 100 it
            // publishes 101 values, 100 down to 0. An interrupted sleep still decrements count.
            while (count >= 0 && !isCancelled()) {
                try {
                    java.lang.Thread.sleep(300);

                    publishProgress(count);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count--;
            }

            return "Task Completed.";

        }

        /**
         * Runs only when the countdown ends uncancelled; it judges the cells as they stand, stores
         * lastanswered true or false, and finishes the activity either way.
         */
        @Override
        protected void onPostExecute(String result) {

            String u_ans = "";
            for (int k = 0; k < ans.length(); k++) {
                u_ans += answerTexts[k].getText();
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (u_ans.equals(ans)) {
                if (soundon) {
                    okSoundPool.play(soundIdOk, 0.6f, 0.6f, 1, 0, 1);
                }
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("lastanswer",true);
                editor.putBoolean("lastanswered",true);
                editor.commit();
            }
            else {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("lastanswer",true);
                editor.putBoolean("lastanswered",false);
                editor.commit();
            }

                soundPool.release();
                okSoundPool.release();
                progressBar.setProgress(0);
                percentageText.setText(String.valueOf(0));
                finish();


        }

        @Override
        protected void onPreExecute() {
            // questionView gets questionString only here, when a countdown starts, including one
            // restarted by onResume.
            questionView.setText(questionString);
            progressBar.setProgress(100);
            percentageText.setText(String.valueOf(max_time));

                    }


        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each tick moves the bar, shrinks the left cursor's weight and updates the seconds
            // label.
            progressBar.setProgress(values[0]);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, (values[0]*weightScale) / 100
            );
            leftCursor.setLayoutParams(param);

            // Seconds shown are max_time*count/100 in integer math, so count 34 gives 10 and 33
            // gives 9, and the label reads 10 for counts 34 to 36; the tick sound starts then and
            // loops 10 more times.
            if ((max_time *values[0]/100)==10) {

                if (playtik) {
                    playtik =false;
                    if (soundon) {
                        soundPool.play(soundIdTiktak, 1.0f, 1.0f, 1, 10, 1);
                    }
                }

            }

            percentageText.setText(String.valueOf(max_time *values[0]/100));

        }

        /**
         * Runs instead of onPostExecute once cancel has been called; it releases soundPool and
         * frees memory without judging the answer.
         */
        @Override
        protected void onCancelled() {
            try{

                soundPool.release();

                mytask.cancel(true);
                freeMemory();
            }
            catch (Exception e){
            }
            super.onCancelled();
        }
    }


}
