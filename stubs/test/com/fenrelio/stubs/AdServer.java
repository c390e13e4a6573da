// Stand-in for the ad network (tracker and ad server) the launcher asks: JDK HttpServer on 127.0.0.1, ads from ads/<format>.xml.
package com.fenrelio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public class AdServer {
    public static final String TRACKER_PATH = "/zcw/index.php/wrapper/glogAnd";
    private static final List<String> HITS = Arrays.asList("/imp", "/pixel", "/click", "/landing");
    /** The tracker's zTimeout: milliseconds a non-video ad stays up. */
    private static final int TIMEOUT_MS = 8000;

    /** The ad served: a data file ads/FORMAT.xml (image, text, video, html, flash, short, bare). */
    public volatile String format;
    /** The tracker's zMsg; one holding "Error" refuses the ad. */
    public volatile String zMsg = "OK";
    /** How long the image creative takes to come, as over a slow network. */
    public volatile long creativeDelayMs;

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AdServer(int port, String format) throws IOException {
        this.format = format;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public AdServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The value for the system property speedx.ad.trackerUrl. */
    public String trackerUrl() {
        return baseUrl() + TRACKER_PATH;
    }

    /** Every request so far, as "METHOD /path?query". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Waits up to ms for a request containing part; the app sends its trackers from other threads. */
    public boolean await(String part, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            for (String r : requests)
                if (r.contains(part))
                    return true;
        return false;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = "&" + ex.getRequestURI().getRawQuery() + "&";
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        byte[] body = new byte[0];
        int status = 200;
        if (path.equals(TRACKER_PATH)) {
            if (query.contains("&st=1r&"))
                body = ("<zAdUrl>" + baseUrl() + "/ad.xml</zAdUrl><zBr>0</zBr><zTimeout>" + TIMEOUT_MS
                        + "</zTimeout><zMsg>" + zMsg + "</zMsg>").getBytes(StandardCharsets.US_ASCII);
        } else if (path.equals("/ad.xml")) {
            body = adXml();
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        } else if (path.equals("/creative.png")) {
            try {
                Thread.sleep(creativeDelayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            body = png();
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else if (!HITS.contains(path)) {
            status = 404;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private byte[] adXml() throws IOException {
        try (InputStream in = AdServer.class.getResourceAsStream("ads/" + format + ".xml")) {
            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return xml.replace("${BASE}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        }
    }

    /** A solid orange 64x32 image. */
    private static byte[] png() throws IOException {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 32; y++)
                img.setRGB(x, y, 0xff6600);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
