/*
 * Drives the level grid, the board and the question screen together against GameServer, checking
 * what an answer, a give-up or a change does to the board, the server's user record and the shared
 * preferences. The helpers chain: levels() waits for a laid-out grid, and game() taps a level and
 * waits for its questions. ask() taps a board cell and follows to the question screen while
 * stopping the board. answer() types, confirms and brings the board back so it can apply the
 * result.
 */
package tv3.jadval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tv3.jadval.R;
import tv3.jadval.activity.adapter.Question;

public class GameTest extends AppTest {

    private GameLevel levels() throws Exception {
        GameLevel levels = Robolectric.buildActivity(GameLevel.class).setup().get();
        RecyclerView grid = levels.findViewById(R.id.my_recycler_view);
        // Waits for bound children as well as adapter items, because
        // findViewHolderForAdapterPosition in tapLevel gives null for a position not yet laid out.
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        return levels;
    }

    private void tapLevel(GameLevel levels, int position) {
        ((RecyclerView) levels.findViewById(R.id.my_recycler_view)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private ActivityController<MainGame> game() throws Exception {
        GameLevel levels = levels();
        tapLevel(levels, 0);
        ActivityController<MainGame> game = next(levels, MainGame.class);
        // Questions come from the server's GetGame reply after the screen is up, so cells can't be
        // tapped before this list fills.
        waitFor(() -> game.get().questions.length() > 0);
        return game;
    }

    /** Taps a cell of the board and opens the question it starts. */
    private Question ask(ActivityController<MainGame> game, int cell) throws Exception {
        game.get().cells[cell].performClick();
        Question question = next(game.get(), Question.class).get();
        // Stops the board as it would be stopped when the question screen covers it, so the
        // restart and resume in answer() replay its return.
        game.pause().stop();
        // The same tap on the question text that QuestionTest makes before typing.
        question.findViewById(R.id.game_question).performClick();
        return question;
    }

    private void answer(ActivityController<MainGame> game, int cell, String word) throws Exception {
        Question question = ask(game, cell);
        type(question, word);
        question.findViewById(R.id.keyboard_taeed).performClick();
        // A right answer closes the question screen at once; QuestionTest shows that a wrong one
        // leaves it open.
        assertTrue(question.isFinishing());
        game.restart().resume();
        // Runs the work the board posted on resuming, so filled cells can be read straight after.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void answeredWordFillsBoardScoresAndPrefillsCrossingWord() throws Exception {
        signIn("09121234567");
        ActivityController<MainGame> game = game();
        answer(game, 0, "ایران");
        assertEquals("ر", game.get().cells[2].getText().toString());
        // The score reaches the server through a request the board sends, so it is awaited rather
        // than read at once.
        waitFor(() -> user("09121234567").optInt("Scores") == 125);
        // The board is stored as one comma-joined string with one entry per cell, so the five
        // letters are followed by the empty entry of cell 5.
        assertTrue(user("09121234567").getString("GameAnswer").startsWith("ا,ی,ر,ا,ن,,"));

        // Cells 2, 17 and 32 are 15 apart, so the word opened at 17 starts with the letter just
        // written at cell 2; the next tests seed 17 and 32 the same way.
        Question crossing = ask(game, 17);
        // The prefill reaches the question screen through userch: the known first letter and two
        // empty places of a three-letter word.
        assertEquals("ر,,", prefs().getString("userch", ""));
        assertEquals("ر", cell(crossing, 0));
        assertEquals("جریان آب در زمین", ((TextView) crossing.findViewById(R.id.game_question)).getText().toString());
    }

    @Test
    public void questionLeftUnansweredCostsOneJoon() throws Exception {
        signIn("09121234567");
        ActivityController<MainGame> game = game();
        Question question = ask(game, 0);
        type(question, "ایرا");
        question.onBackPressed();
        game.restart().resume();
        // This user starts with 5 Joon, so leaving with a partial answer drops it to 4, and the
        // partial letters are never written to the board.
        waitFor(() -> user("09121234567").optInt("Joon") == 4);
        assertEquals("", game.get().cells[0].getText().toString());
    }

    @Test
    public void changeCostsAChangeAndNoJoon() throws Exception {
        signIn("09121234567");
        ActivityController<MainGame> game = game();
        Question question = ask(game, 0);
        question.findViewById(R.id.taviz).performClick();
        assertTrue(question.isFinishing());
        game.restart().resume();
        // taviz spends a change instead of a life, so Joon stays at 5.
        waitFor(() -> user("09121234567").optInt("Change") == 1);
        assertEquals(5, user("09121234567").getInt("Joon"));
    }

    @Test
    public void lastWordCompletesLevelAndNextIsOffered() throws Exception {
        signIn("09121234567");
        // Seeds the 225-cell board with every word but the last: the first word in cells 0 to 4
        // and the crossing word down cells 2, 17 and 32. One answer at cell 33 then completes the
        // level.
        String[] board = new String[225];
        java.util.Arrays.fill(board, "");
        String filled = "ایران";
        for (int i = 0; i < 5; i++)
            board[i] = filled.substring(i, i + 1);
        board[17] = "و";
        board[32] = "د";
        user("09121234567").put("GameAnswer", String.join(",", board));
        ActivityController<MainGame> game = game();
        answer(game, 33, "ریا");
        waitFor(() -> game.get().isFinishing());
        assertEquals(1, user("09121234567").getInt("Compleated"));

        GameLevel levels = levels();
        tapLevel(levels, 1);
        // Opening level 2 makes the server's GetGame see Compleated 1, so it steps MaxLevel up by
        // one and clears the stored board.
        next(levels, MainGame.class);
        assertEquals(2, user("09121234567").getInt("MaxLevel"));
    }

    @Test
    public void noJoonOpensNoQuestion() throws Exception {
        signIn("09125550000");
        ActivityController<MainGame> game = game();
        game.get().cells[0].performClick();
        assertEquals(game.get().getString(R.string.no_joon), ((MaterialDialog) dialog()).getTitleView().getText().toString());
        // With no Joon left, only the dialog appears and no question screen starts.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    @Test
    public void levelGridShowsCountersAndAnswersEachKindOfTap() throws Exception {
        signIn("09351112233");
        GameLevel levels = levels();
        // These counters come from the GetLevelsNew reply. The rank is 1 because the server adds
        // one place for each user with more Scores, and none has more than 300.
        assertEquals("300", ((TextView) levels.findViewById(R.id.mainpage_menu_moneyvalue_text)).getText().toString());
        assertEquals("5", ((TextView) levels.findViewById(R.id.mainpage_menu_number_of_lives_text)).getText().toString());
        assertEquals("2", ((TextView) levels.findViewById(R.id.mainpage_menu_number_of_diamonds_text)).getText().toString());
        assertEquals("رتبه شما :1", ((TextView) levels.findViewById(R.id.rank)).getText().toString());
        tapLevel(levels, 0);
        // Level 1 is already complete for this user, so tapping it shows a message instead of
        // starting a game.
        assertEquals(levels.getString(R.string.level_c_msg), ((MaterialDialog) dialog()).getTitleView().getText().toString());
        tapLevel(levels, 1);
        next(levels, MainGame.class);
        // Opening a level copies the user's Joon into the joon preference, the same one
        // QuestionTest seeds directly.
        assertEquals(5, prefs().getInt("joon", 0));

        // Lowering MaxLevel to 1 on the server and reloading makes level 2 refuse to open.
        user("09351112233").put("MaxLevel", 1);
        levels = levels();
        tapLevel(levels, 1);
        assertEquals("مرحله قبل تکمیل نشده !", ((MaterialDialog) dialog()).getTitleView().getText().toString());
        assertNull(shadowOf(levels).getNextStartedActivity());
    }

    @Test
    public void changeCountdownShowsItsProgress() throws Exception {
        signIn("09121234567");
        // Uses the pattern of the server's now(), ten minutes ahead, so the grid finds a running
        // change countdown.
        user("09121234567").put("ChangeDateTime", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                .format(new java.util.Date(System.currentTimeMillis() + 10 * 60000)));
        GameLevel levels = levels();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(((android.widget.ProgressBar) levels.findViewById(R.id.mainpage_menu_diamond_progress)).getProgress() > 0);
    }

    @Test
    public void badReplyOffersRetry() throws Exception {
        signIn("09121234567");
        // Without JoonMaxTime the server's getInt throws, and handle() turns that into a Status 0
        // reply, which the grid answers with a retry dialog.
        Object maxTime = server.data.remove("JoonMaxTime");
        GameLevel levels = Robolectric.buildActivity(GameLevel.class).setup().get();
        waitFor(() -> dialog() != null);
        // The value is restored before retry so the second request succeeds, and the grid then
        // lists both seeded levels.
        server.data.put("JoonMaxTime", maxTime);
        ((MaterialDialog) dialog()).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        waitFor(() -> ((RecyclerView) levels.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void unknownUserIsSignedOut() throws Exception {
        signIn("09120000000");
        GameLevel levels = Robolectric.buildActivity(GameLevel.class).setup().get();
        waitFor(levels::isFinishing);
        // The default of true means this passes only if the login flag was really written as
        // false.
        assertFalse(prefs().getBoolean("login", true));
    }
}
