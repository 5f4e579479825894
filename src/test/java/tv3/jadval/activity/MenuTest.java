/*
 * Covers the main menu and what it reaches: the version report and update offer, the menu buttons,
 * the shared sound and music settings, the ranking and FAQ dialogs, the sudoku message, the
 * profile form and the chat. Each runs against GameServer's in-memory data. Several checks read
 * the server's user records afterwards to see what the app sent.
 */
package tv3.jadval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tv3.jadval.R;
import tv3.jadval.model.faq_model;

public class MenuTest extends AppTest {

    private MainMenu menu() {
        signIn("09121234567");
        return Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    @Test
    public void menuReportsVersionAndOffersOnlyANewerOne() throws Exception {
        signIn("09121234567");
        user("09121234567").put("Ver", 0);
        ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class).setup();
        // The menu sends its own version, which UpdateCustomerInfo stores as Ver. It becomes 1,
        // which is not older than the server's offered version, so no dialog follows.
        waitFor(() -> user("09121234567").optInt("Ver") == 1);
        // Gives a possible update dialog time to arrive before asserting that there is none.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog());
        server.data.getJSONObject("version").put("Ver", 2);
        // Pausing and resuming repeats the check, now against server version 2.
        menu.pause().resume();
        waitFor(() -> dialog() != null);
        assertEquals("نسخه تازه بازی آماده است", ((MaterialDialog) dialog()).getContentView().getText().toString());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        MainMenu menu = menu();
        int[] buttons = {R.id.btn_jadval, R.id.btn_daily, R.id.btn_join, R.id.btn_chat};
        Class<?>[] screens = {GameLevel.class, DailyActivity.class, SignupActivity.class, ChatActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own button started.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsAreStoredAndSharedWithLevels() {
        MainMenu menu = menu();
        menu.findViewById(R.id.btn_setting).performClick();
        Switch sound = dialog().findViewById(R.id.sfx);
        assertTrue(sound.isChecked());
        sound.setChecked(false);
        // The switch writes the preference as soon as it changes, with the dialog still open.
        assertFalse(prefs().getBoolean("sound", true));

        GameLevel levels = Robolectric.buildActivity(GameLevel.class).setup().get();
        levels.findViewById(R.id.btn_setting).performClick();
        // The level grid's settings dialog reads the same preferences, so its sound switch starts
        // off.
        assertFalse(((Switch) dialog().findViewById(R.id.sfx)).isChecked());
        ((Switch) dialog().findViewById(R.id.bmc)).setChecked(false);
        assertFalse(prefs().getBoolean("music", true));
    }

    @Test
    public void rankingShowsBothTopFiveLists() throws Exception {
        menu().findViewById(R.id.btn_ranking).performClick();
        ListView list = dialog().findViewById(R.id.ranking);
        // 12 rows are two lists of five, each under a heading row, so index 1 is the first score
        // row and index 7 is the first daily row. Rows read rank-city(score)-number, with the
        // number in Latin digits.
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("1-شیراز(300)-09351112233", list.getAdapter().getItem(1));
        assertEquals("2-ایران(250)-09191234567", list.getAdapter().getItem(2));
        assertEquals("1-اصفهان(60)-09011234567", list.getAdapter().getItem(7));
    }

    @Test
    public void rankingWithFewerThanFivePlayersShowsThemAll() throws Exception {
        // Leaves three users, and the server's rank cuts at min(CountRank, users), so the count is
        // 2 headings + 3 + 3 = 8.
        for (String msisdn : new String[]{"09125550000", "09367778888", "09011234567"})
            server.data.getJSONObject("users").remove(msisdn);
        menu().findViewById(R.id.btn_ranking).performClick();
        ListView list = dialog().findViewById(R.id.ranking);
        waitFor(() -> list.getAdapter().getCount() == 8);
        // Index 7 is the third daily row, ranked by DailyGameScore.
        assertEquals("3-شیراز(12)-09351112233", list.getAdapter().getItem(7));
    }

    @Test
    public void faqReplacesItsPlaceholderWithServerEntries() throws Exception {
        menu().findViewById(R.id.btn_faq).performClick();
        ListView list = dialog().findViewById(R.id.faq);
        // A placeholder entry fills the list before the reply and is replaced, not added to, so
        // the count ends at exactly 2.
        assertEquals("سوال یک", ((faq_model) list.getAdapter().getItem(0)).getQuestion());
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("جان چیست؟", ((faq_model) list.getAdapter().getItem(0)).getQuestion());
    }

    @Test
    public void sudokuMessageOffersDownloadOnlyWithUri() throws Exception {
        MainMenu menu = menu();
        menu.findViewById(R.id.btn_sudo).performClick();
        waitFor(() -> dialog() != null);
        MaterialDialog message = (MaterialDialog) dialog();
        assertEquals("بازی سودوکو را هم امتحان کنید", message.getContentView().getText().toString());
        message.getActionButton(DialogAction.POSITIVE).performClick();
        Intent download = shadowOf(menu).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8089/sudoku.apk", download.getDataString());

        server.data.getJSONObject("message").put("Uri", "");
        menu.findViewById(R.id.btn_sudo).performClick();
        // dialog() gives the latest dialog, so this waits until it is a new one.
        waitFor(() -> dialog() != message);
        assertEquals(View.GONE, ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).getVisibility());
    }

    @Test
    public void profileIsLoadedAndSaved() throws Exception {
        signIn("09191234567");
        SignupActivity profile = Robolectric.buildActivity(SignupActivity.class).setup().get();
        EditText name = profile.findViewById(R.id.input_name);
        EditText city = profile.findViewById(R.id.input_city);
        waitFor(() -> name.getText().toString().equals("رضا"));
        // This user's record has no City, so that field stays empty.
        assertEquals("", city.getText().toString());
        assertEquals("09191234567", ((EditText) profile.findViewById(R.id.input_msisdn)).getText().toString());
        city.setText("کرج");
        profile.findViewById(R.id.btn_signup).performClick();
        waitFor(() -> "کرج".equals(user("09191234567").optString("City")));
        // The server copies only non-empty fields, and FName still holds the loaded name after the
        // save.
        assertEquals("رضا", user("09191234567").getString("FName"));
        waitFor(() -> dialog() != null);
        assertEquals(profile.getString(R.string.uptmsg), ((MaterialDialog) dialog()).getContentView().getText().toString());
    }

    @Test
    public void chatShowsHistoryAndSendsOnlyNonEmptyInput() throws Exception {
        signIn("09121234567");
        ChatActivity chat;
        // GameServer.handle synchronizes on the server around each answer, so holding its monitor
        // delays the history reply until the chat is set up.
        synchronized (server) { // holds the history reply until the screen is up
            chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        }
        // Polls for at most 500 × 20 ms = 10 s for message 2 to be queued; the main looper is not
        // run meanwhile.
        for (int i = 0; i < 500 && !chat.mHandler.hasMessages(2); i++)
            Thread.sleep(20);
        assertEquals("history rows are added on the main thread only", 1, chat.msgDtoList.size());
        // Four rows: the help text, then two stored comments. The one with an admin reply gives a
        // sent and a received row, and the one without gives a sent row.
        waitFor(() -> chat.msgDtoList.size() == 4);
        assertEquals(chat.getString(R.string.chat_help), chat.msgDtoList.get(0).getMsgContent());
        assertEquals("MSG_TYPE_SENT", chat.msgDtoList.get(1).getMsgType());
        assertEquals("MSG_TYPE_RECEIVED", chat.msgDtoList.get(2).getMsgType());
        assertEquals("MSG_TYPE_SENT", chat.msgDtoList.get(3).getMsgType());

        // Empty input adds no row and sends nothing.
        chat.findViewById(R.id.chat_send_msg).performClick();
        assertEquals(4, chat.msgDtoList.size());
        ((EditText) chat.findViewById(R.id.chat_input_msg)).setText("سلام");
        chat.findViewById(R.id.chat_send_msg).performClick();
        assertEquals(5, chat.msgDtoList.size());
        // The third comment is the one just sent; the server stores its CommentAdmin as null.
        waitFor(() -> user("09121234567").optJSONArray("Comments").length() == 3);
        assertEquals("سلام", user("09121234567").getJSONArray("Comments").getJSONObject(2).getString("CommentUser"));
    }
}
