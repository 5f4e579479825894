/*
 * Runs a support chat screen: a RecyclerView of sent and received bubbles, seeded with a help
 * text, where typed messages are posted to the server's InsertComment endpoint and shown at once,
 * and earlier history is fetched from GetCommentUser when the screen is created. Both requests are
 * asynchronous OkHttp POSTs with a JSON body carrying the msisdn from default shared preferences
 * and a token header from string resources. In each pair of same-named methods, the no-URL form
 * builds the URL and body into the postUrl and postBody fields and the two-argument form sends
 * them. The history callback builds its rows on OkHttp's thread and passes them to mHandler, so
 * msgDtoList is only changed on the main thread.
 */
package tv3.jadval.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv3.jadval.R;
import tv3.jadval.activity.adapter.ChatAppMsgAdapter;
import tv3.jadval.activity.adapter.ChatAppMsgDTO;
import tv3.jadval.constant.Urls;

public class ChatActivity extends AppCompatActivity {
    /**
     * Created in onCreate on the main looper before get_chat runs; the history callback uses it
     * from OkHttp's thread.
     */
    Handler mHandler;

    public ChatActivity() {
    }

    /**
     * Scratch holders the history callback overwrites for each entry it reads, so afterwards they
     * hold only the last entry's values.
     */
    String usermsg = "";
    String adminmsg = "";
    /**
     * Overwritten by insert_comment and get_chat before each send, so they hold whichever request
     * was built last.
     */
    String postUrl;
    String postBody;
    /**
     * The adapter is given this same list, so rows added here and then announced with
     * notifyItemInserted appear on screen.
     */
    final List<ChatAppMsgDTO> msgDtoList = new ArrayList<>();
    Typeface lalezarFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        lalezarFont = Typeface.createFromAsset(getApplication().getAssets(), "fonts/lalezar.otf");
        RecyclerView msgRecyclerView = findViewById(R.id.chat_recycler_view);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        msgRecyclerView.setLayoutManager(linearLayoutManager);
        // Added first as a received bubble, so the help text stays at position 0 with history and
        // new messages after it.
        final ChatAppMsgDTO msgDto = new ChatAppMsgDTO("MSG_TYPE_RECEIVED", getString(R.string.chat_help));
        msgDtoList.add(msgDto);
        final ChatAppMsgAdapter chatAppMsgAdapter = new ChatAppMsgAdapter(msgDtoList, getApplicationContext());
        msgRecyclerView.setAdapter(chatAppMsgAdapter);
        final EditText msgInputText = findViewById(R.id.chat_input_msg);
        msgInputText.setTypeface(lalezarFont);
        final Button msgSendButton = findViewById(R.id.chat_send_msg);
        msgSendButton.setTypeface(lalezarFont);
        PushDownAnim.setPushDownAnimTo(msgSendButton);
        msgSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String msgContent = msgInputText.getText().toString();
                // Only zero-length input is skipped; text made only of spaces is still sent and
                // shown.
                if (!TextUtils.isEmpty(msgContent)) {
                    // The request is queued before the bubble is added, and the bubble appears
                    // whatever the server answers.
                    insert_comment(msgContent);
                    final ChatAppMsgDTO msgDto = new ChatAppMsgDTO("MSG_TYPE_SENT", msgContent);
                    msgDtoList.add(msgDto);
                    // Index of the row just added: with the help row and one sent message the list
                    // holds 2 rows and the new one is at 1.
                    final int newMsgPosition = msgDtoList.size() - 1;
                    chatAppMsgAdapter.notifyItemInserted(newMsgPosition);
                    msgRecyclerView.scrollToPosition(newMsgPosition);
                    msgInputText.setText("");

                }
            }
        });
        // OkHttp callbacks run off the main thread, so the history loader posts its rows with what
        // 2 to this main-looper handler, which appends them to msgDtoList and does all the view
        // work.
        mHandler =
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        switch (message.what) {
                            case 2: {
                                msgDtoList.addAll((List<ChatAppMsgDTO>) message.obj);
                                msgRecyclerView.removeAllViews();
                                msgRecyclerView.setAdapter(chatAppMsgAdapter);
                                final int newMsgPosition = msgDtoList.size() - 1;
                                chatAppMsgAdapter.notifyItemInserted(newMsgPosition);
                                msgRecyclerView.scrollToPosition(newMsgPosition);
                                break;
                            }
                        }
                    }
                };
        // Called last so that mHandler is already set when the asynchronous reply posts to it.
        get_chat();
    }

    private void insert_comment(String msg) {
        postUrl = getResources().getString(R.string.api_url);
        postUrl += "InsertComment";
        // A missing msisdn preference gives an empty string, which is sent as is.
        final String msisdn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("msisdn", "");
        JSONObject jo = new JSONObject();
        try {
            jo.put("msisdn", msisdn);
            jo.put("CommentUser", msg);
        } catch (JSONException e) {
        }
        postBody = jo.toString();
        try {
            insert_comment(postUrl, postBody);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget post; the response is closed unread and failures are not shown to the user.
     */
    void insert_comment(String postUrl, String postBody) throws IOException {
        OkHttpClient client = new OkHttpClient();
        // The body is sent with the media type held in Urls.JSON, and the token string from
        // resources goes in a token header.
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
                }
                response.close();
            }
        });
    }

    /**
     * Builds the history body {"msisdn": ...} and passes it to the two-argument overload, which
     * sends it.
     */
    private void get_chat() {
        postUrl = getResources().getString(R.string.api_url);
        postUrl += "GetCommentUser";
        final String msisdn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("msisdn", "");
        JSONObject jo = new JSONObject();
        try {
            jo.put("msisdn", msisdn);
        } catch (JSONException e) {
        }
        postBody = jo.toString();
        try {
            get_chat(postUrl, postBody);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void get_chat(String postUrl, String postBody) throws IOException {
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
                    {
                        try {
                            // A body that does not parse, or lacks Result or either field in an
                            // entry, throws JSONException, which is logged, and no rows are
                            // posted.
                            String jsonData = response.body().string();
                            JSONObject Jobject = new JSONObject(jsonData);
                            // Expects {"Result":[{"CommentUser":...,"CommentAdmin":...}, ...]};
                            // entries are turned into rows in the order the server sends them.
                            JSONArray jr = new JSONArray(Jobject.getJSONArray("Result").toString());
                            final List<ChatAppMsgDTO> rows = new ArrayList<>();
                            for (int i = 0; i < jr.length(); i++) {
                                JSONObject jo = jr.getJSONObject(i);
                                usermsg = jo.getString("CommentUser");
                                adminmsg = jo.getString("CommentAdmin");
                                // Each entry gives the user's comment as a sent row, then the
                                // admin reply as a received row when there is one: two entries
                                // with one reply make 3 rows.
                                final ChatAppMsgDTO msgDto = new ChatAppMsgDTO("MSG_TYPE_SENT", usermsg);
                                rows.add(msgDto);
                                // org.json's getString turns a JSON null into the text "null", so
                                // that text marks an entry with no admin answer yet.
                                if (!adminmsg.equals("null")) {
                                    final ChatAppMsgDTO msgDto1 = new ChatAppMsgDTO("MSG_TYPE_RECEIVED", adminmsg);
                                    rows.add(msgDto1);
                                }
                            }
                            // An empty history posts nothing, so only the help row stays in view.
                            if (jr.length() > 0) {
                                Message completeMessage =
                                        mHandler.obtainMessage(2, rows);
                                completeMessage.sendToTarget();
                            }
                        } catch (JSONException e) {
                            Log.e("e", e.toString());
                        }

                    }
                }
            }
        });
    }

}
