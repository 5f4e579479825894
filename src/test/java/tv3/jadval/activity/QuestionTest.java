/*
 * Opens the question screen with the question, the answer and the prefill put straight into
 * preferences, then checks typing, backspace, taps on cells, confirming and the timer. The answer
 * has four letters, and userch ",ر" shows its second letter from the start, so typed letters flow
 * around that cell.
 */
package tv3.jadval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import tv3.jadval.R;
import tv3.jadval.activity.adapter.Question;

/**
 * The rules of the question screen's cells and keys, with the second letter shown from the start.
 */
public class QuestionTest extends AppTest {
    private ActivityController<Question> screen;
    private Question question;

    @Before
    public void open() {
        prefs().edit().putString("nowq", "پهنه بزرگ آب شور").putString("nowa", "دریا").putString("userch", ",ر")
                .putInt("change", 0).putInt("joon", 3).commit();
        screen = Robolectric.buildActivity(Question.class).setup();
        question = screen.get();
        question.findViewById(R.id.game_question).performClick();
    }

    private String cells() {
        return cell(question, 0) + cell(question, 1) + cell(question, 2) + cell(question, 3);
    }

    /**
     * Letter cells are looked up by their id names a0t, a1t and so on at run time.
     */
    private View slot(int i) {
        return question.findViewById(question.getResources().getIdentifier("a" + i + "t", "id", question.getPackageName()));
    }

    @Test
    public void lettersBackspaceAndTapsLeaveTheShownLetter() {
        assertEquals("پهنه بزرگ آب شور", ((TextView) question.findViewById(R.id.game_question)).getText().toString());
        // The fifth cell stays hidden because the answer has four letters.
        assertEquals(View.GONE, slot(4).getVisibility());
        type(question, "دیاب");
        // Typed letters skip the shown ر: د goes to cell 0, ی and ا go to cells 2 and 3, and ب
        // finds no empty cell and is dropped.
        assertEquals("دریا", cells());
        for (int i = 0; i < 4; i++)
            question.findViewById(R.id.k_backspace).performClick();
        // Backspace removes only typed letters: four presses clear the three typed ones and leave
        // the shown one.
        assertEquals("ر", cells());
        slot(1).performClick();
        type(question, "د");
        slot(0).performClick();
        // Tapping the shown cell keeps it, while tapping a typed cell empties it, so only ر
        // remains.
        assertEquals("ر", cells());
    }

    @Test
    public void timerAndSoundsGoOnAfterLeavingAndReturning() throws Exception {
        ProgressBar time = question.findViewById(R.id.timeprogress);
        waitFor(() -> time.getProgress() < 100);
        screen.pause().stop();
        // Stopping the screen ends its timer task, so this progress is the time left at leaving.
        waitFor(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(question, "mytask")).getStatus() == AsyncTask.Status.FINISHED);
        int left = time.getProgress();
        screen.restart().resume();
        // The timer continues from where it stopped.
        waitFor(() -> time.getProgress() < left);
        assertFalse(released(ReflectionHelpers.getField(question, "soundPool")));
        assertFalse(released(ReflectionHelpers.getField(question, "okSoundPool")));
    }

    @Test
    public void confirmAcceptsOnlyTheWholeAnswer() {
        assertEquals(View.INVISIBLE, question.findViewById(R.id.taviz).getVisibility());
        type(question, "دی");
        question.findViewById(R.id.keyboard_taeed).performClick();
        // "دی" fills three of four cells, so confirming shows not_ok, keeps the screen open and
        // stores lastanswered false.
        assertEquals(question.getString(R.string.not_ok), ((TextView) question.findViewById(R.id.result)).getText().toString());
        assertFalse(question.isFinishing());
        assertFalse(prefs().getBoolean("lastanswered", true));

        type(question, "ا");
        question.findViewById(R.id.keyboard_taeed).performClick();
        assertTrue(question.isFinishing());
        // Once all four cells match, confirming closes the screen with both flags set to true.
        assertTrue(prefs().getBoolean("lastanswer", false) && prefs().getBoolean("lastanswered", false));
    }
}
