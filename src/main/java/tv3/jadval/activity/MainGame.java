/*
 * Builds a 15 by 15 grid of TextViews in code, then loads the player's level with GetGame: the
 * Questions array gives each word's answer and the board indices of its cells, and GameAnswer
 * gives the letters already placed. A tap opens the first unfilled word through that cell, passing
 * the word and the counters through preferences; onResume reads the result back once, writes the
 * answer into the board or takes a joon, and reports the change with UpdateCustomerGame. Board
 * state lives in the parallel arrays board, inWord and cells, indexed by row * 15 + column, and
 * only the handler draws it, on the main thread.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv3.jadval.R;
import tv3.jadval.activity.adapter.Question;
import tv3.jadval.constant.Urls;

/**
 * The crossword board of the player's level: 15 x 15 cells, numbered row by row from the right.
 * A tap on a word's cell opens its question in Question; the result comes back through the
 * preferences when this screen resumes, and is sent with UpdateCustomerGame.
 */
public class MainGame extends AppCompatActivity {
    /**
     * Side length of the square board; every array below holds SIZE * SIZE = 225 entries, one per
     * cell.
     */
    static final int SIZE = 15;
    TextView[] cells = new TextView[SIZE * SIZE];
    /**
     * Letter in each cell, "" when empty; starts all "" and is replaced from GameAnswer.
     */
    String[] board = new String[SIZE * SIZE];
    /**
     * True for cells that belong to at least one word; these are drawn white and the rest brown,
     * and every cell stays tappable.
     */
    boolean[] inWord = new boolean[SIZE * SIZE];
    /**
     * Each entry needs Question, Answer and Cells, a list of board indices in the order of the
     * answer's letters; it is empty until GetGame replies, so taps before then do nothing.
     */
    JSONArray questions = new JSONArray();
    /**
     * The word whose Question is open, or -1; its result is read once, on the next resume.
     */
    int asked = -1;
    /**
     * Player counters kept in step with the preferences in both directions: saved before Question
     * opens and read back on resume. A joon of 0 blocks opening questions.
     */
    int score = 0, joon = 0, change = 0;
    Typeface typeface;
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/lalezar.otf");
        Arrays.fill(board, "");
        LinearLayout boardView = new LinearLayout(this);
        boardView.setOrientation(LinearLayout.VERTICAL);
        boardView.setBackgroundColor(0xFF3E2723);
        for (int r = 0; r < SIZE; r++) {
            LinearLayout row = new LinearLayout(this);
            row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            for (int c = 0; c < SIZE; c++) {
                // A final copy, so the click listener captures this cell's own index; row 2,
                // column 3 gives 2 * 15 + 3 = 33.
                final int cell = r * SIZE + c;
                cells[cell] = new TextView(this);
                cells[cell].setGravity(Gravity.CENTER);
                cells[cell].setTypeface(typeface);
                cells[cell].setTextColor(0xFF000000);
                cells[cell].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open_question(cell);
                    }
                });
                // Zero width with weight 1 splits each row into 15 equal columns; the 1px margins
                // leave gaps that show the board's background as grid lines.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                p.setMargins(1, 1, 1, 1);
                row.addView(cells[cell], p);
            }
            // Rows likewise share the height equally, through zero height and weight 1.
            boardView.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(boardView);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The counters start from the last stored values, which an earlier Question screen or
        // level left.
        score = settings.getInt("score", 0);
        joon = settings.getInt("joon", 0);
        change = settings.getInt("change", 0);

        // what 1 draws the board, 2 closes the finished level.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        for (int i = 0; i < cells.length; i++) {
                            cells[i].setBackgroundColor(inWord[i] ? 0xFFFFFFFF : 0xFF5D4037);
                            cells[i].setText(board[i]);
                        }
                        break;
                    case 2:
                        finish();
                        break;
                }
            }
        };
        // Fetched only after the handler exists, because the reply posts to it.
        get_game();
    }

    private void get_game() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("msisdn", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("msisdn", ""));
        } catch (JSONException e) {
            Log.e("json_e", e.toString());
        }
        Urls.post(this, "GetGame", jo, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONObject Jobject = new JSONObject(response.body().string()).getJSONObject("Result");
                        questions = Jobject.getJSONArray("Questions");
                        // The saved board: 225 letters joined with ",", "" for an empty cell.
                        String[] saved = Jobject.getString("GameAnswer").split(",", -1);
                        for (int i = 0; i < board.length; i++) {
                            // A saved board of any length other than 225 is ignored and the board
                            // starts empty; split with limit -1 keeps trailing empty cells, so a
                            // board that ends in empty cells still has 225 pieces.
                            board[i] = saved.length == board.length ? saved[i] : "";
                        }
                        for (int q = 0; q < questions.length(); q++) {
                            JSONArray word = questions.getJSONObject(q).getJSONArray("Cells");
                            for (int k = 0; k < word.length(); k++) {
                                // A cell shared by two crossing words is simply marked twice.
                                inWord[word.getInt(k)] = true;
                            }
                        }
                        // Drawing is posted to the main thread because views may only be changed
                        // there.
                        mHandler.obtainMessage(1).sendToTarget();
                    } catch (JSONException e) {
                        Log.e("e", e.toString());
                    }
                }
            }
        });
    }

    /**
     * The board letters of a word's cells joined with ",", "" where a cell is empty.
     */
    private String letters(int q) throws JSONException {
        // Example: a word over three cells where only the middle one holds "a" gives ",a,".
        JSONArray word = questions.getJSONObject(q).getJSONArray("Cells");
        String[] l = new String[word.length()];
        for (int k = 0; k < word.length(); k++) {
            l[k] = board[word.getInt(k)];
        }
        return TextUtils.join(",", l);
    }

    private boolean filled(int q) throws JSONException {
        // Split with limit -1 keeps empty leading and trailing pieces, so ",a," gives three pieces
        // and the word counts as unfilled; a word with no cells joins to "", which splits to one
        // empty piece, so it is never filled.
        return !Arrays.asList(letters(q).split(",", -1)).contains("");
    }

    /**
     * Opens the question of the first word through this cell that is not yet filled.
     */
    private void open_question(int cell) {
        try {
            // Words are scanned in Questions order, so where two unfilled words cross at this cell
            // the earlier one opens; a filled word is skipped so the tap can reach the word
            // crossing it.
            for (int q = 0; q < questions.length(); q++) {
                JSONObject word = questions.getJSONObject(q);
                JSONArray wordCells = word.getJSONArray("Cells");
                boolean through = false;
                for (int k = 0; k < wordCells.length(); k++) {
                    // OR-accumulates whether any of the word's cells is the tapped one.
                    through |= wordCells.getInt(k) == cell;
                }
                if (!through || filled(q))
                    continue;
                // With joon 0, a tap on an unfilled word shows the no_joon dialog and opens
                // nothing; a tap on a filled word does neither.
                if (joon == 0) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.no_joon)
                            .typeface(typeface, typeface)
                            .positiveText(R.string.yes)
                            .show();
                    return;
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putString("nowq", word.getString("Question"));
                editor.putString("nowa", word.getString("Answer"));
                // userch carries the word's current letters in the comma-joined form that letters
                // builds.
                editor.putString("userch", letters(q));
                editor.putInt("score", score);
                editor.putInt("joon", joon);
                editor.putInt("change", change);
                // Both result flags are cleared so that onResume reads only what this Question
                // screen leaves.
                editor.putBoolean("lastanswer", false);
                editor.putBoolean("lastanswered", false);
                // commit is synchronous, so the values are stored before Question starts and reads
                // them.
                editor.commit();
                // Recorded before Question starts; onResume uses it to find the word whose result
                // is read.
                asked = q;
                startActivity(new Intent(this, Question.class));
                return;
            }
        } catch (JSONException e) {
            Log.e("e", e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume with no open question, including the first one after onCreate, changes nothing.
        if (asked < 0)
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Question may have changed the counters; the values in memory serve as defaults if a key
        // is missing.
        score = settings.getInt("score", score);
        joon = settings.getInt("joon", joon);
        change = settings.getInt("change", change);
        try {
            JSONObject word = questions.getJSONObject(asked);
            // Both flags true means the word was solved: letter k of the answer goes into the cell
            // at Cells[k].
            if (settings.getBoolean("lastanswer", false) && settings.getBoolean("lastanswered", false)) {
                String answer = word.getString("Answer");
                JSONArray wordCells = word.getJSONArray("Cells");
                for (int k = 0; k < wordCells.length(); k++) {
                    board[wordCells.getInt(k)] = answer.substring(k, k + 1);
                }
                // One point per letter: a score of 30 and a five-letter word give 35.
                score += answer.length();
                boolean done = true;
                // done stays true only if every word in the level is filled after this answer.
                for (int q = 0; q < questions.length(); q++) {
                    done &= filled(q);
                }
                mHandler.obtainMessage(1).sendToTarget();
                // Joon is sent as -1, so the server keeps its value; Compleated is 1 only when the
                // level is now complete.
                update(score, -1, TextUtils.join(",", board), done ? 1 : -1);
            } else if (settings.getBoolean("lastanswer", false)) {
                // Opened and not answered: time ran out or the player left.
                joon -= 1;
                // Only the lowered joon is reported; it is lowered in memory here and reaches the
                // preferences the next time a question opens.
                update(-1, joon, null, -1);
            }
        } catch (JSONException e) {
            Log.e("e", e.toString());
        }
        // Cleared even after a JSON error, so a result is read once and a later resume does
        // nothing.
        asked = -1;
    }

    /**
     * -1 (or null) sends the field empty, which leaves the server's value as it is; a null
     * Compleated leaves the key out.
     */
    private void update(int Scores, int Joon, String GameAnswer, final int Compleated) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("msisdn", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("msisdn", ""));
            // The ternaries mix int and String, so put(String, Object) receives either a boxed int
            // or "".
            jo.put("Scores", Scores != -1 ? Scores : "");
            jo.put("Joon", Joon != -1 ? Joon : "");
            // Change is always sent empty, so the change counter is never sent from here.
            jo.put("Change", "");
            jo.put("GameAnswer", GameAnswer != null ? GameAnswer : "");
            jo.put("Compleated", Compleated != -1 ? Compleated : null);
            Log.e("update : ", jo.toString());
        } catch (JSONException e) {
            Log.e("json_e", e.toString());
        }
        Urls.post(this, "UpdateCustomerGame", jo, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The level's screen closes once the server holds the completed level, so that
                // GameLevel then offers the next one.
                if (response.isSuccessful() && Compleated == 1) {
                    mHandler.obtainMessage(2).sendToTarget();
                }
            }
        });
    }
}
