package tv3.jadval.constant;

import okhttp3.MediaType;

public class Urls {
    /**
     * Media type of every request body sent to the game server.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
