/*
 * Checks the daily puzzle end to end against the test server, each test starting from a preset
 * puzzle with a five-letter answer and a signed-in number. open follows DailyActivity to
 * DailyQActivity and pauses and stops the first screen, as happens when another screen covers it,
 * so a later restart and resume reach DailyActivity.onResume with started set. The tests cover a
 * correct solve being scored once and then reported as done, sound pools surviving a stop and
 * restart, and a wrong answer sending no score.
 */
package tv3.jadval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tv3.jadval.R;

public class DailyTest extends AppTest {

    @Before
    public void todaysPuzzle() throws Exception {
        // The saved board fills the first and last of the answer's five cells and leaves the three
        // between them empty.
        server.today().put("Question", "پایتخت فرانسه").put("Answer", "پاریس").put("GameAnswer", "پ,,,,س");
        signIn("09121234567");
    }

    private DailyQActivity open(ActivityController<DailyActivity> daily) throws Exception {
        DailyQActivity puzzle = next(daily.get(), DailyQActivity.class).get();
        daily.pause().stop();
        return puzzle;
    }

    @Test
    public void solvedPuzzleIsScoredOnceAndThenReportedSolved() throws Exception {
        ActivityController<DailyActivity> daily = Robolectric.buildActivity(DailyActivity.class).setup();
        DailyQActivity puzzle = open(daily);
        assertEquals("پایتخت فرانسه", ((TextView) puzzle.findViewById(R.id.game_question)).getText().toString());
        assertEquals("پ", cell(puzzle, 0));
        assertEquals("س", cell(puzzle, 4));
        // After a tap on the first cell and typing, the next assertion checks that cells 0 to 4
        // spell the full answer.
        puzzle.findViewById(puzzle.getResources().getIdentifier("a0t", "id", puzzle.getPackageName())).performClick();
        type(puzzle, "اریس");
        assertEquals("پاریس", cell(puzzle, 0) + cell(puzzle, 1) + cell(puzzle, 2) + cell(puzzle, 3) + cell(puzzle, 4));
        puzzle.findViewById(R.id.keyboard_taeed).performClick();
        assertTrue(puzzle.isFinishing());
        // Returning to DailyActivity runs its onResume, which posts the score and finishes.
        daily.restart().resume();
        assertTrue(daily.get().isFinishing());
        // The posted score is 30 plus five letters, 35; waitFor is needed because the post is
        // asynchronous.
        waitFor(() -> user("09121234567").optInt("DailyGameScore") == 35);
        Robolectric.buildActivity(MainMenu.class).setup().get().findViewById(R.id.btn_ranking).performClick();
        ListView ranking = dialog().findViewById(R.id.ranking);
        // The ranking dialog loads its list from the server, so the test waits for all 12 entries
        // before reading the one at index 9.
        waitFor(() -> ranking.getAdapter().getCount() == 12);
        assertEquals("3-تهران(35)-09121234567", ranking.getAdapter().getItem(9));

        // A second visit finds the day complete, so the dailycompleted dialog appears instead of
        // the puzzle.
        DailyActivity again = Robolectric.buildActivity(DailyActivity.class).setup().get();
        waitFor(() -> dialog() instanceof MaterialDialog);
        assertEquals(again.getString(R.string.dailycompleted), ((MaterialDialog) dialog()).getContentView().getText().toString());
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void soundsComeBackAfterLeavingAndReturning() throws Exception {
        ActivityController<DailyQActivity> puzzle = next(Robolectric.buildActivity(DailyActivity.class).setup().get(), DailyQActivity.class);
        // Leaving and returning: after resume, both pools must be usable again, not left released.
        puzzle.pause().stop().restart().resume();
        assertFalse(released(puzzle.get().soundPool));
        assertFalse(released(puzzle.get().soundPoolOk));
    }

    @Test
    public void wrongAnswerShowsNotOkAndSendsNoScore() throws Exception {
        ActivityController<DailyActivity> daily = Robolectric.buildActivity(DailyActivity.class).setup();
        DailyQActivity puzzle = open(daily);
        // Three letters that do not make the answer, so confirming shows not_ok and the puzzle
        // stays open.
        type(puzzle, "یرا");
        puzzle.findViewById(R.id.keyboard_taeed).performClick();
        assertEquals(puzzle.getString(R.string.not_ok), ((TextView) puzzle.findViewById(R.id.result)).getText().toString());
        assertFalse(puzzle.isFinishing());
        // After Back with no correct answer, resuming DailyActivity finishes it without posting a
        // score.
        puzzle.onBackPressed();
        daily.restart().resume();
        assertTrue(daily.get().isFinishing());
        // A fixed wait, because no change is expected: any stray post gets time to reach the
        // server before the test checks that the score is still 30.
        Thread.sleep(300);
        assertEquals(30, user("09121234567").getInt("DailyGameScore"));
    }
}
