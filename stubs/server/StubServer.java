/*
 * Stand-in for the three web servers WebTask and SelectedPlaceActivity call; not the real services.
 * - the data-files host (s3-eu-west-1.amazonaws.com): serves gradovi.json and taxi.json from a folder
 * - the venue search (api.foursquare.com): venues of a small text file within RADIUS metres of ll
 * - the static map renderer (maps.googleapis.com): only a solid PNG of the size asked for
 * Listens on 127.0.0.1:443 (https) and 127.0.0.1:80 (http), the same routes on both.
 * Run: java StubServer.java <data folder> <key store> <venues file> [store password]
 * Venues file: one venue a line, name|lat|lng|address|city (address and city may be empty).
 */
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class StubServer {
	static final int RADIUS = 2000;
	static Path data, venues;

	public static void main(String[] args) throws Exception {
		data = Paths.get(args[0]);
		venues = Paths.get(args[2]);
		char[] pass = (args.length > 3 ? args[3] : "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(args[1])) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		for (HttpServer s : new HttpServer[] { https, http }) {
			s.createContext("/", StubServer::handle);
			s.start();
		}
		System.out.println("StubServer listening on 127.0.0.1:443 and :80");
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		if (query == null) query = "";
		try {
			if (path.equals("/mobile.data/TaxiApp/gradovi.json") || path.equals("/mobile.data/TaxiApp/taxi.json")) {
				send(ex, 200, "application/json", Files.readAllBytes(data.resolve(path.substring(path.lastIndexOf('/') + 1))));
			} else if (path.equals("/v2/venues/search")) {
				// Only ll is read; credentials, query, radius and limit are ignored, though the
				// real venue search checks or applies them.
				Matcher m = Pattern.compile("(?:^|&)ll=([-0-9.E]+)(?:,|%2C)([-0-9.E]+)").matcher(query);
				if (!m.find()) {
					send(ex, 400, "text/plain", "ll missing".getBytes());
					return;
				}
				send(ex, 200, "application/json", search(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))).getBytes("UTF-8"));
			} else if (path.equals("/maps/api/staticmap")) {
				// size is WIDTHxHEIGHT and nothing else; any other size is refused
				Matcher m = Pattern.compile("(?:^|&)size=(\\d+)x(\\d+)(?:&|$)").matcher(query);
				if (!m.find()) {
					send(ex, 400, "text/plain", "invalid size".getBytes());
					return;
				}
				int w = Math.max(1, Math.min(2048, Integer.parseInt(m.group(1))));
				int h = Math.max(1, Math.min(2048, Integer.parseInt(m.group(2))));
				BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = img.getGraphics();
				g.setColor(new java.awt.Color(0xE5E3DF));
				g.fillRect(0, 0, w, h);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				send(ex, 200, "image/png", png.toByteArray());
			} else {
				send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (NoSuchFileException e) {
			send(ex, 404, "text/plain", "not found".getBytes());
		}
	}

	// venues within RADIUS of lat,lng, in file order, each with its distance from lat,lng
	static String search(double lat, double lng) throws IOException {
		// The body holds only response.venues, with no meta block beside it as the real service
		// sends.
		StringBuilder sb = new StringBuilder("{\"response\":{\"venues\":[");
		boolean first = true;
		for (String line : Files.readAllLines(venues)) {
			if (line.trim().isEmpty()) continue;
			String[] f = line.split("\\|", -1);
			double vLat = Double.parseDouble(f[1]), vLng = Double.parseDouble(f[2]);
			long d = Math.round(distance(lat, lng, vLat, vLng));
			if (d > RADIUS) continue;
			if (!first) sb.append(',');
			first = false;
			sb.append("{\"name\":").append(str(f[0])).append(",\"location\":{");
			if (f.length > 3 && !f[3].isEmpty()) sb.append("\"address\":").append(str(f[3])).append(',');
			if (f.length > 4 && !f[4].isEmpty()) sb.append("\"city\":").append(str(f[4])).append(',');
			sb.append("\"lat\":").append(f[1]).append(",\"lng\":").append(f[2]).append(",\"distance\":").append(d).append("}}");
		}
		return sb.append("]}}").toString();
	}

	// haversine, metres
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
