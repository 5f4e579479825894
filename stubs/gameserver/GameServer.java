/*
 * A plain stand-in for the game's server, which can't be had here. It answers the app's
 * POST api_url + "<Name>" with a JSON reply (always 200), keeps its state in memory, seeded from
 * data.json beside this file, and prints on its console each one-time code it "sends by SMS".
 * Start it alone on api_url's port from the project's folder:
 *   mvn -q compile exec:java -Dexec.mainClass=gameserver.GameServer -Dexec.classpathScope=test
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves a JSON API over HTTP on the loopback address, routing every path to handle, which parses
 * the request body (an empty body counts as {}), runs answer while locked on the server object,
 * and replies with status 200 and a JSON object holding Status and Message. A JSONException
 * becomes a Status 0 reply carrying its message. answer picks its action from the path without the
 * leading slash. Some actions need no known user, and the rest need msisdn to be a key of data's
 * users. All state lives in data and in codes: sendCode fills codes, VerifyOTP checks it, and a
 * verified new number gets a copy of NewUser.
 */
public class GameServer implements HttpHandler {
    public static final int PORT = 8089;
    /** Everything the server knows: users, levels, daily puzzles, FAQ, messages, version. */
    public final JSONObject data;
    /** The last one-time code sent to each number. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();

    private GameServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/gameserver/data.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public static GameServer start(int port) throws IOException, JSONException {
        return new GameServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Game server stand-in listening on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath().substring(1),
                        new JSONObject(body.isEmpty() ? "{}" : body)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            reply = ("{\"Status\":0,\"Message\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Today's daily puzzle, picked by the date. */
    public JSONObject today() throws JSONException {
        JSONArray daily = data.getJSONArray("daily");
        return daily.getJSONObject((int) (LocalDate.now().toEpochDay() % daily.length()));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
    }

    /** Copies a field of the request into the user's record, unless it is missing or "". */
    private static boolean set(JSONObject user, String key, JSONObject in, String field) throws JSONException {
        Object value = in.opt(field);
        if (value == null || value == JSONObject.NULL || "".equals(value))
            return false;
        user.put(key, value);
        return true;
    }

    private void sendCode(String msisdn) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(msisdn, code);
        System.out.println("SMS to " + msisdn + ": " + code);
    }

    JSONObject answer(String name, JSONObject in) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject users = data.getJSONObject("users");
        String msisdn = in.optString("msisdn");
        JSONObject user = users.optJSONObject(msisdn);
        out.put("Status", 1);
        out.put("Message", "");
        switch (name) {
            case "CheckUser":
                if (user == null) {
                    out.put("Status", 0);
                    out.put("Message", "این شماره عضو نیست");
                } else {
                    sendCode(msisdn);
                }
                return out;
            case "SendOTP":
                if (msisdn.isEmpty()) {
                    out.put("Status", 0);
                    out.put("Message", "شماره همراه وارد نشده است");
                } else {
                    sendCode(msisdn);
                }
                return out;
            case "VerifyOTP":
                if (!in.optString("Code").equals(codes.get(msisdn))) {
                    out.put("Status", 0);
                    out.put("Message", "کد وارد شده درست نیست");
                } else if (user == null) {
                    users.put(msisdn, new JSONObject(data.getJSONObject("NewUser").toString()));
                }
                return out;
            case "GetFaq":
                return out.put("Result", data.getJSONArray("faq"));
            case "ShowMessage":
                return out.put("Result", data.getJSONObject("message"));
            case "GetVersion":
                return out.put("Result", data.getJSONObject("version"));
            case "RankScore":
            case "RankDailyScore":
                return out.put("Result", rank(name.equals("RankScore") ? "Scores" : "DailyGameScore", in.optInt("CountRank")));
            case "GetLevelsNew":
                return levels(user, out);
            case "GetCustomerInfo":
                JSONObject info = new JSONObject();
                for (String key : new String[]{"FName", "LName", "City"})
                    info.put(key, user == null ? JSONObject.NULL : user.opt(key));
                return out.put("Result", info);
        }
        if (user == null) {
            out.put("Status", 0);
            out.put("Message", "کاربر یافت نشد");
            return out;
        }
        switch (name) {
            case "GetGame":
                JSONArray levels = data.getJSONArray("levels");
                int level = Math.max(user.getInt("MaxLevel"), 1);
                if (user.getInt("Compleated") == 1 && level < levels.length()) {
                    level++;
                    user.put("Compleated", 0);
                    user.put("GameAnswer", "");
                }
                user.put("MaxLevel", level);
                JSONObject game = new JSONObject();
                game.put("Level", level);
                game.put("Questions", levels.getJSONObject(level - 1).getJSONArray("Questions"));
                game.put("GameAnswer", user.getString("GameAnswer"));
                return out.put("Result", game);
            case "UpdateCustomerGame":
                for (String key : new String[]{"Scores", "GameAnswer", "Compleated", "GameScore"})
                    set(user, key, in, key);
                if (set(user, "Joon", in, "Joon"))
                    user.put("JoonDateTime", now());
                if (set(user, "Change", in, "Change"))
                    user.put("ChangeDateTime", now());
                return out;
            case "GetDailyGame":
                JSONObject daily = new JSONObject(today().toString());
                daily.put("Compleated", LocalDate.now().toString().equals(user.optString("DailyDate")) ? 1 : 0);
                daily.put("DailyGameScore", user.getInt("DailyGameScore"));
                return out.put("Result", daily);
            case "UpdateCustomerDailyGame":
                set(user, "DailyGameScore", in, "DailyGameScore");
                set(user, "DailyGameAnswer", in, "GameAnswer");
                if (in.optInt("Compleated") == 1)
                    user.put("DailyDate", LocalDate.now().toString());
                return out;
            case "UpdateCustomerInfo":
                for (String key : new String[]{"FName", "LName", "City", "Ver"})
                    set(user, key, in, key);
                return out;
            case "GetCommentUser":
                return out.put("Result", user.getJSONArray("Comments"));
            case "InsertComment":
                JSONObject comment = new JSONObject();
                comment.put("CommentUser", in.getString("CommentUser"));
                comment.put("CommentAdmin", JSONObject.NULL);
                user.getJSONArray("Comments").put(comment);
                return out;
        }
        out.put("Status", 0);
        out.put("Message", "نامعلوم: " + name);
        return out;
    }

    private JSONObject levels(JSONObject user, JSONObject out) throws JSONException {
        boolean active = user != null;
        if (!active)
            user = data.getJSONObject("NewUser");
        int total = data.getJSONArray("levels").length();
        JSONArray levels = new JSONArray();
        for (int i = 1; i <= total; i++)
            levels.put(new JSONObject().put("Level", i));
        int place = 1;
        for (Iterator<String> it = data.getJSONObject("users").keys(); it.hasNext(); )
            if (data.getJSONObject("users").getJSONObject(it.next()).getInt("Scores") > user.getInt("Scores"))
                place++;
        JSONObject result = new JSONObject();
        result.put("TotalLevel", total);
        for (String key : new String[]{"MaxLevel", "Compleated", "Scores", "Joon", "Change"})
            result.put(key, user.getInt(key));
        result.put("JoonMaxTime", data.getInt("JoonMaxTime"));
        result.put("ChangeMaxTime", data.getInt("ChangeMaxTime"));
        result.put("JoonDateTime", user.optString("JoonDateTime", now()));
        result.put("ChangeDateTime", user.optString("ChangeDateTime", now()));
        result.put("DateTimeNow", now());
        result.put("ActiveUser", active);
        out.put("RankScore", place);
        out.put("Levels", levels);
        return out.put("Result", result);
    }

    private JSONArray rank(String key, int count) throws JSONException {
        JSONObject users = data.getJSONObject("users");
        List<String> numbers = new ArrayList<>();
        for (Iterator<String> it = users.keys(); it.hasNext(); )
            numbers.add(it.next());
        numbers.sort((a, b) -> Integer.compare(users.optJSONObject(b).optInt(key), users.optJSONObject(a).optInt(key)));
        JSONArray result = new JSONArray();
        for (String number : numbers.subList(0, Math.min(count, numbers.size()))) {
            JSONObject user = users.getJSONObject(number);
            StringBuilder persian = new StringBuilder();
            for (char c : number.toCharArray())
                persian.append((char) ('۰' + c - '0'));
            JSONObject row = new JSONObject();
            row.put("city", user.opt("City"));
            row.put("Score", user.getInt(key));
            row.put("Msisdn", number);
            row.put("MsisdnF", persian.toString());
            result.put(row);
        }
        return result;
    }
}
