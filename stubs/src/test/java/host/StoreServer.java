// Stands in for the effect store's web server (EffectListLoader, EffectDownloadTask, ThumbnailAdapter2,
// FeaturePagerAdapter): serves on 127.0.0.1:8765 the list JSON at /list.json, thumbnails at
// /thumbs/<name>.png and pip effect zips at /pip/<name>.zip (with Content-Length). Each zip holds
// <name>/info.json, mask.png, source.png and thumb.png; the pictures are drawn here.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StoreServer {
	public static final int PORT = 8765;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	/** Effect names; the first two make the "feature" row, the rest a two-column grid row. */
	public static final String[] EFFECTS = {"store_oval", "store_round", "store_circle", "store_square", "store_diamond"};
	static final Color[] COLORS = {Color.PINK, Color.ORANGE, new Color(0x3F51B5), new Color(0x009688), new Color(0x9C27B0)};
	static final int SIZE = 600, L = 150, T = 150, R = 450, B = 450, THUMB = 200;

	static HttpServer server;
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		build();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			return; // already served on this port (another class loader's copy, or the README's start)
		}
		server.createContext("/", StoreServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Store server on " + BASE + "/list.json");
	}

	static void handle(HttpExchange ex) throws IOException {
		// Any method answers; the downloads send GET.
		byte[] body = files.get(ex.getRequestURI().getPath());
		ex.getRequestBody().close();
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String path = ex.getRequestURI().getPath();
		ex.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json; charset=utf-8"
				: path.endsWith(".png") ? "image/png" : "application/zip");
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static void build() throws IOException {
		if (!files.isEmpty())
			return;
		StringBuilder feature = new StringBuilder(), grid = new StringBuilder();
		for (int i = 0; i < EFFECTS.length; i++) {
			String name = EFFECTS[i];
			Shape hole = shape(i);
			BufferedImage mask = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = mask.createGraphics();
			g.setColor(Color.WHITE);
			g.fill(hole);
			g.dispose();
			BufferedImage source = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
			g = source.createGraphics();
			g.setColor(COLORS[i]); // the frame: one solid band around the window, the canvas outside it clear
			g.setStroke(new java.awt.BasicStroke(80));
			g.draw(hole);
			g.setComposite(java.awt.AlphaComposite.Clear);
			g.fill(hole);
			g.dispose();
			BufferedImage thumb = new BufferedImage(THUMB, THUMB, BufferedImage.TYPE_INT_ARGB);
			g = thumb.createGraphics();
			g.drawImage(source, 0, 0, THUMB, THUMB, null);
			g.dispose();
			byte[] thumbPng = png(thumb);
			String info = "{\"coordinate\":{\"left\":" + L + ",\"top\":" + T + ",\"right\":" + R + ",\"bottom\":" + B + "}}";
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(zip);
			put(zos, name + "/", new byte[0]);
			put(zos, name + "/info.json", info.getBytes("UTF-8"));
			put(zos, name + "/mask.png", png(mask));
			put(zos, name + "/source.png", png(source));
			put(zos, name + "/thumb.png", thumbPng);
			zos.close();
			files.put("/pip/" + name + ".zip", zip.toByteArray());
			files.put("/thumbs/" + name + ".png", thumbPng);
			StringBuilder row = i < 2 ? feature : grid;
			row.append(row.length() == 0 ? "" : ",").append("{\"name\":\"").append(name)
					.append("\",\"path\":\"").append(BASE).append("/pip/").append(name).append(".zip\",\"thumb\":{\"thumb_url\":\"")
					.append(BASE).append("/thumbs/").append(name).append(".png\",\"thumb_width\":").append(THUMB)
					.append(",\"thumb_height\":").append(THUMB).append("}")
					.append(i % 2 == 0 ? ",\"title\":\"" + name.substring(6).toUpperCase() + "\"" : "").append("}");
		}
		String list = "{\"pip\":[{\"name\":\"Featured\",\"no_of_Columns\":1,\"template_type\":\"feature\",\"effect\":[" + feature
				+ "]},{\"name\":\"Frames\",\"no_of_Columns\":2,\"template_type\":\"grid\",\"effect\":[" + grid + "]}]}";
		files.put("/list.json", list.getBytes("UTF-8"));
	}

	static Shape shape(int i) {
		switch (i % 5) {
		case 0: return new Ellipse2D.Float(L, T + 40, R - L, B - T - 80);
		case 1: return new RoundRectangle2D.Float(L, T, R - L, B - T, 80, 80);
		case 2: return new Ellipse2D.Float(L, T, R - L, B - T);
		case 3: return new Rectangle2D.Float(L, T, R - L, B - T);
		default:
			Path2D.Float p = new Path2D.Float();
			p.moveTo((L + R) / 2, T);
			p.lineTo(R, (T + B) / 2);
			p.lineTo((L + R) / 2, B);
			p.lineTo(L, (T + B) / 2);
			p.closePath();
			return p;
		}
	}

	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static void put(ZipOutputStream zos, String name, byte[] data) throws IOException {
		zos.putNextEntry(new ZipEntry(name));
		zos.write(data);
		zos.closeEntry();
	}
}
