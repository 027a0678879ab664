/*
 * Stand-in for the program's server, which can't be had here: a small HTTP server on this machine
 * that answers the requests of the alerts screen from its own data file, in the format that the
 * client reads (int result code, int count, UTF strings; pictures as count, then length and PNG
 * bytes each). Start: java stubs/server/stubserver/AlertServer.java [port] [data file]
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AlertServer {
	/** Result codes: 0 done, 1 wrong username or password, 2 unknown item. */
	private final List<String[]> records = new ArrayList<>();
	private int revision = 1;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/server/data.txt");
		System.out.println("listening on port " + server.getAddress().getPort());
	}

	/** Port 0 takes a free port. */
	public static HttpServer start(int port, String dataFile) throws IOException {
		AlertServer data = new AlertServer();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
			if (!line.startsWith("#") && !line.trim().isEmpty())
				data.records.add(line.split("\\|", -1));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", data::handle);
		server.start();
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath(), user = query.get("username");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		boolean login = find("user", user) != null && find("user", user)[2].equals(query.get("password"));
		if (path.endsWith("/getalerts.do")) {
			List<String> alerts = new ArrayList<>();
			for (String[] r : records)
				if (r[0].equals("alert") && r[1].equals(user))
					alerts.add(String.join("|", Arrays.copyOfRange(r, 2, r.length)));
			int limit = Integer.parseInt(query.getOrDefault("alertlimit", "100"));
			alerts = alerts.subList(Math.max(0, alerts.size() - limit), alerts.size());
			alerts.add(String.valueOf(revision));
			strings(out, login ? 0 : 1, login ? alerts : Arrays.asList("wrong login"));
		}
		else if (path.endsWith("/getbookeditems.do")) {
			out.writeInt(login ? 0 : 1);
			List<String> booked = new ArrayList<>();
			List<byte[]> pictures = new ArrayList<>();
			for (String[] b : records) {
				String[] item = find("item", b.length > 2 ? b[2] : null);
				if (login && b[0].equals("booking") && b[1].equals(user) && item != null) {
					booked.add(String.join("|", Arrays.copyOfRange(item, 1, item.length)) + "|"
							+ String.join("|", Arrays.copyOfRange(b, 3, b.length)));
					pictures.add(picture(item[1], Integer.parseInt(query.getOrDefault("width", "40"))));
				}
			}
			out.writeInt(pictures.size());
			for (byte[] p : pictures) {
				out.writeInt(p.length);
				out.write(p);
			}
			strings(out, login ? 0 : 1, login ? booked : Arrays.asList("wrong login"));
		}
		else if (path.endsWith("/alertunsubscribe.do")) {
			if (login) {
				records.removeIf(r -> r[0].equals("alert") && r[1].equals(user) && r[2].equals(query.get("itemid")));
				revision++;
			}
			strings(out, login ? 0 : 1, new ArrayList<String>());
		}
		else if (path.endsWith("/getitem.do")) {
			String[] item = find("item", query.get("itemid"));
			strings(out, item == null ? 2 : 0,
					item == null ? new ArrayList<String>() : Arrays.asList(String.join("|", Arrays.copyOfRange(item, 1, item.length))));
		}
		exchange.sendResponseHeaders(path.endsWith(".do") ? 200 : 404, bytes.size());
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(bytes.toByteArray());
		}
	}

	private String[] find(String kind, String key) {
		for (String[] r : records)
			if (r[0].equals(kind) && r[1].equals(key))
				return r;
		return null;
	}

	private static void strings(DataOutputStream out, int code, List<String> strings) throws IOException {
		out.writeInt(code);
		out.writeInt(strings.size());
		for (String s : strings)
			out.writeUTF(s);
	}

	/** A plain placeholder picture in a colour of the item's own. */
	private static byte[] picture(String key, int width) throws IOException {
		BufferedImage image = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(key.hashCode() * 0x9E3779B1 & 0xFFFFFF));
		g.fillRect(0, 0, width, width);
		g.setColor(Color.WHITE);
		g.drawRect(2, 2, width - 5, width - 5);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
