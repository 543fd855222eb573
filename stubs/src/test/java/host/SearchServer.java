// Stands in for the image-search site that SearchFragment reads: on 127.0.0.1:8766 (or a free port), /search answers any
// query with a results page in the form the code parses (div.rg_meta holding JSON with ou, tu, th, tw),
// naming pictures this server also makes: /image/<key>/<n>.png and /thumb/<key>/<n>.png (PNGs drawn
// with plain Java; the key is taken from the query, so each query has its own pictures).
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public final class SearchServer {
    /** The served address: port 8766, or a free port when 8766 is held by another run (whose life is not ours). */
    public static String ADDRESS = "http://127.0.0.1:8766";
    /** What SearchFragment puts before the query (its "pip.search.url" setting). */
    public static String SEARCH_URL = ADDRESS + "/search?q=";
    private static final int RESULTS = 8, WIDTH = 480;
    private static HttpServer server;

    private SearchServer() {
    }

    /** Starts the server once. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8766), 0);
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        ADDRESS = "http://127.0.0.1:" + server.getAddress().getPort();
        SEARCH_URL = ADDRESS + "/search?q=";
        server.createContext("/search", SearchServer::page);
        server.createContext("/image/", exchange -> picture(exchange, 1));
        server.createContext("/thumb/", exchange -> picture(exchange, 3));
        server.start();
    }

    private static void page(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String key = Integer.toHexString(query == null ? 0 : query.hashCode());
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Images</title></head><body>");
        // Every query gets the same eight results; only their colours follow the query, where a
        // real search answers with pictures matching it.
        for (int n = 0; n < RESULTS; n++) {
            html.append("<div class=\"rg_di rg_bx rg_el ivg-i\"><div class=\"rg_meta\">")
                    .append("{\"ou\":\"").append(ADDRESS).append("/image/").append(key).append('/').append(n).append(".png\",")
                    .append("\"tu\":\"").append(ADDRESS).append("/thumb/").append(key).append('/').append(n).append(".png\",")
                    .append("\"th\":").append(height(n) / 3).append(",\"tw\":").append(WIDTH / 3)
                    .append("}</div></div>");
        }
        send(exchange, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int height(int n) {
        return 360 + 120 * (n % 3);
    }

    /** /image/<key>/<n>.png at full size, /thumb/... at 1/scale of it. */
    private static void picture(HttpExchange exchange, int scale) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        int n, key;
        try {
            key = (int) Long.parseLong(parts[2], 16);
            n = Integer.parseInt(parts[3].replace(".png", ""));
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int w = WIDTH / scale, h = height(n) / scale;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = ((key & 0xff) / 255f + n / (float) RESULTS) % 1f;
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.6f, 0.95f), w, h, Color.getHSBColor(hue, 0.9f, 0.35f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor((hue + 0.5f) % 1f, 0.5f, 1f));
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
