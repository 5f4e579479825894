/*
 * Asks the server for today's puzzle for the stored msisdn, saves its question, answer, saved
 * letters and score under the daily* preference keys, and opens DailyQActivity through the
 * main-thread handler, because the OkHttp callback runs off the UI thread. When the reply marks
 * the day as complete, the handler shows a dialog that closes the screen instead. The started flag
 * and the answer field link the two halves: onResume acts only after the puzzle has been opened,
 * reads the two result flags DailyQActivity leaves, reports the new score when both are set, and
 * then finishes.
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
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv3.jadval.R;
import tv3.jadval.constant.Urls;

/**
 * Fetches today's puzzle with GetDailyGame and hands it to DailyQActivity through the
 * preferences; a solved puzzle is scored with UpdateCustomerDailyGame. A day already solved
 * shows the dailycompleted message.
 */
public class DailyActivity extends AppCompatActivity {
    Handler mHandler;
    Typeface typeface;
    /**
     * Today's answer from GetDailyGame; its length is the number of points added on a solve, and
     * it stays "" until the reply arrives.
     */
    String answer = "";
    /**
     * Set on the main thread just before DailyQActivity is launched, so the first onResume, which
     * runs before any reply, does not finish the screen.
     */
    boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used for both the title and the content of the completed-day dialog.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/lalezar.otf");
        // what 1 opens the puzzle, 222 tells that today's is solved.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        started = true;
                        startActivity(new Intent(DailyActivity.this, DailyQActivity.class));
                        break;
                    case 222:
                        new MaterialDialog.Builder(DailyActivity.this).title("  ").typeface(typeface, typeface)
                                .content(R.string.dailycompleted).positiveText(R.string.yes)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Confirming the dialog also closes this screen, so a
                                        // solved day never reaches DailyQActivity.
                                        finish();
                                    }
                                }).show();
                        break;
                }
            }
        };
        // The request body carries only the stored number, or "" when none is stored.
        JSONObject jo = new JSONObject();
        try {
            jo.put("msisdn", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("msisdn", ""));
        } catch (JSONException e) {
            Log.e("json_e", e.toString());
        }
        Urls.post(this, "GetDailyGame", jo, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is dropped, like a network failure: the screen stays open with
                // no puzzle and no message.
                if (!response.isSuccessful())
                    return;
                try {
                    // The fields sit under the reply's Result object; a missing key throws
                    // JSONException, which is only logged.
                    JSONObject Jobject = new JSONObject(response.body().string()).getJSONObject("Result");
                    // Compleated equal to 1 means today's puzzle was already solved, so nothing is
                    // stored and the puzzle does not open.
                    if (Jobject.getInt("Compleated") == 1) {
                        mHandler.obtainMessage(222).sendToTarget();
                        return;
                    }
                    answer = Jobject.getString("Answer");
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putString("dailynowq", Jobject.getString("Question"));
                    editor.putString("dailynowa", answer);
                    editor.putString("dailyuserch", Jobject.getString("GameAnswer"));
                    editor.putInt("dailyscore", Jobject.getInt("DailyGameScore"));
                    // Both result flags are cleared before the puzzle opens, so a solve left from
                    // an earlier run is not scored again in onResume.
                    editor.putBoolean("dailylastanswer", false);
                    editor.putBoolean("dailylastanswered", false);
                    // commit writes synchronously, so DailyQActivity sees these values as soon as
                    // it starts.
                    editor.commit();
                    // The launch is posted to the main looper because this callback runs on an
                    // OkHttp thread.
                    mHandler.obtainMessage(1).sendToTarget();
                } catch (JSONException e) {
                    Log.e("e", e.toString());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the puzzle has been opened there is nothing to read, and finishing here would
        // close the screen on its first resume.
        if (!started)
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both flags must be true for the solve to be scored; if either is false, no request is
        // sent and the screen just closes.
        if (settings.getBoolean("dailylastanswer", false) && settings.getBoolean("dailylastanswered", false)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("msisdn", settings.getString("msisdn", ""));
                // The new total is the stored score plus one point per answer letter: 30 with a
                // five-letter answer becomes 35.
                jo.put("DailyGameScore", settings.getInt("dailyscore", 0) + answer.length());
                jo.put("GameAnswer", answer);
                jo.put("Compleated", 1);
            } catch (JSONException e) {
                Log.e("json_e", e.toString());
            }
            // The reply is not read.
            Urls.post(this, "UpdateCustomerDailyGame", jo, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) {
                }
            });
        }
        // Finishing returns the user to the previous screen; the enqueued request still runs to
        // completion on its own thread.
        finish();
    }
}
