/*
 * The single helper through which every screen calls the game server: a JSON POST to the api_url
 * string resource followed by the endpoint name, with a token header taken from string resources.
 * Calls are asynchronous, so callers must move any UI work back to the main thread.
 */
package tv3.jadval.constant;

import android.content.Context;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import tv3.jadval.R;

public class Urls {
    /**
     * Media type of every request body sent to the game server.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Posts the body to api_url + name with the token header; the reply reaches the callback on an
     * OkHttp thread.
     */
    public static void post(Context context, String name, JSONObject jo, Callback callback) {
        Request request = new Request.Builder()
                .url(context.getString(R.string.api_url) + name)
                .header("token", context.getString(R.string.token))
                .post(RequestBody.create(JSON, jo.toString()))
                .build();
        // A new OkHttpClient is made for each call; enqueue returns at once, and the callback runs
        // later on either success or failure.
        new OkHttpClient().newCall(request).enqueue(callback);
    }
}
