// Stand-in for the game's high-score server (hs.php): JDK HttpServer on 127.0.0.1, boards kept in memory.
package com.fenrelio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Without name a request fetches, with name it submits a signed score; both are answered with the
 * alltime, weekly and daily boards of (game_id, board_id), best first, a submit with "new" too.
 */
public final class HighScoreServer {

    static final long DAY = 24L * 60 * 60 * 1000;

    static final class Entry {
        String aid, name, comment;
        int score;
        long date, received;
    }

    private final String secret;
    private final Map<String, List<Entry>> boards = new HashMap<>();
    private HttpServer server;
    /** Requests with a lower version are answered "version error". */
    public volatile int minVersion;

    public HighScoreServer(String secret) {
        this.secret = secret;
    }

    /** Starts on the given port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hs.php", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public String url(int port) {
        return "http://127.0.0.1:" + port + "/hs.php";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Stores an entry as if it had been submitted at the given time. */
    public synchronized Entry add(String gameId, String boardId, String aid, String name, String comment,
            int score, long time) {
        Entry e = new Entry();
        e.aid = aid;
        e.name = clean(name);
        e.comment = clean(comment);
        e.score = score;
        e.date = e.received = time;
        boards.computeIfAbsent(gameId + "/" + boardId, k -> new ArrayList<>()).add(e);
        return e;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        String body;
        try {
            body = answer(q);
        } catch (NumberFormatException e) {
            body = "parameter error";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/plain")
                + "; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(Map<String, String> q) {
        String gameId = q.get("game_id"), boardId = q.get("board_id"), name = q.get("name");
        int limit = Integer.parseInt(q.get("limit"));
        if (gameId == null || boardId == null) {
            return "parameter error";
        }
        if (Integer.parseInt(q.get("version")) < minVersion) {
            return "version error";
        }
        long now = System.currentTimeMillis();
        Entry added = null;
        if (name != null) {
            String comment = q.get("comment");
            int score = Integer.parseInt(q.get("score"));
            long date = Long.parseLong(q.get("date"));
            if (!sign(boardId + q.get("aid") + date + name + comment + score).equals(q.get("hmac"))) {
                return "signature error";
            }
            added = add(gameId, boardId, q.get("aid"), name, comment, score, now);
            added.date = date;
        }
        List<Entry> all = boards.getOrDefault(gameId + "/" + boardId, new ArrayList<>());
        String[] ids = {"alltime", "weekly", "daily"};
        long[] since = {Long.MIN_VALUE, now - 7 * DAY, now - DAY};
        StringBuilder sb = new StringBuilder("{");
        for (int t = 0; t < ids.length; t++) {
            List<Entry> table = new ArrayList<>();
            for (Entry e : all) {
                if (e.received >= since[t]) {
                    table.add(e);
                }
            }
            table.sort((a, b) -> a.score != b.score ? b.score - a.score : Long.compare(a.date, b.date));
            sb.append(t > 0 ? ",\"" : "\"").append(ids[t]).append("\":{");
            if (added != null) {
                int lower = 0;
                for (Entry e : table) {
                    lower += e.score < added.score ? 1 : 0;
                }
                sb.append("\"new\":{\"place\":").append(table.indexOf(added) + 1).append(",\"percents\":")
                        .append(table.size() > 1 ? 100 * lower / (table.size() - 1) : 100).append("},");
            }
            sb.append("\"table\":[");
            for (int i = 0; i < table.size() && i < limit; i++) {
                Entry e = table.get(i);
                sb.append(i > 0 ? "," : "").append("{\"aid\":").append(quote(e.aid))
                        .append(",\"name\":").append(quote(e.name)).append(",\"score\":").append(e.score);
                if (e.comment != null && !e.comment.isEmpty()) {
                    sb.append(",\"comment\":").append(quote(e.comment));
                }
                sb.append(",\"date\":").append(e.date).append('}');
            }
            sb.append("]}");
        }
        return sb.append('}').toString();
    }

    private String sign(String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.US_ASCII))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The client collapses doubled backslashes before parsing, so none are stored or sent.
    private static String clean(String s) {
        return s == null ? null : s.replaceAll("[\\\\\\p{Cntrl}]", "");
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            sb.append(c == '"' ? "\\\"" : c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }
}
