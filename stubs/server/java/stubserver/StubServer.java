// Stand-in for the app's content and log server on 127.0.0.1 (JDK HTTP server): interface replies, issue files with byte ranges, placeholder images and pages.
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer implements HttpHandler {
	/** The data folder, relative to the project root. */
	public static final String DATA_DIR = "stubs/server/data";

	private final List<String> records = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private final Api api;
	private HttpServer http;
	private ExecutorService pool;

	private StubServer(File dataDir) throws Exception {
		api = new Api(dataDir, records);
	}

	/** Starts a server on a free port of 127.0.0.1 answering from dataDir. */
	public static StubServer start(File dataDir) throws IOException {
		StubServer s;
		try {
			s = new StubServer(dataDir);
		} catch (Exception e) {
			throw new IOException("cannot read " + dataDir, e);
		}
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		s.http.createContext("/", s);
		s.pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public static StubServer start() throws IOException {
		return start(new File(DATA_DIR));
	}

	/** "http://127.0.0.1:PORT", the value for the system property viva.server. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** While down, every request gets 503 Service Unavailable, as from a server under maintenance. */
	public volatile boolean down;

	private volatile boolean held;
	private final Semaphore parts = new Semaphore(0);

	/**
	 * While held, issue files (/mag/) send their headers, then a part of 1 KB only when the caller lets one go (let), as
	 * over a stalled network: a download stays running. Released, they send the rest at once.
	 */
	public void hold(boolean hold) {
		held = hold;
		parts.drainPermits();
	}

	/** Lets the held issue files send one more part of 1 KB between them. */
	public void let() {
		parts.release();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Forgets the Tencent access tokens it gave, as when they expire: a share with one then gets code 38 (authorise again). */
	public void expireTencentTokens() {
		api.expireTencentTokens();
	}

	/** One line per log, ping-back, feedback, share or user record request, in order (a copy: requests go on arriving). */
	public List<String> records() {
		return new ArrayList<String>(records);
	}

	/** "METHOD path?query" of every request, in order (a copy: requests go on arriving). */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(new File(args.length > 0 ? args[0] : DATA_DIR));
		System.out.println(s.url());
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
			String range = ex.getRequestHeaders().getFirst("Range");
			requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + (range == null ? "" : " Range: " + range));
			byte[] body = read(ex.getRequestBody());
			if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
				body = read(new GZIPInputStream(new ByteArrayInputStream(body)));
			String host = "http://" + (ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host")
					: url().substring(7));
			if (down) {
				send(ex, 503, "text/plain", "down".getBytes("UTF-8"));
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			parse(query, p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("x-www-form-urlencoded"))
				parse(new String(body, "UTF-8"), p);
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", image(path));
			} else if (path.startsWith("/mag/")) {
				String name = path.substring(5);
				byte[] file = name.indexOf('.') < 0 ? null : api.file(name.substring(0, name.indexOf('.')), name.substring(name.indexOf('.') + 1));
				if (file == null)
					send(ex, 404, "text/plain", "no such issue".getBytes("UTF-8"));
				else
					sendRange(ex, file, name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
			} else if (path.equals("/oauth/tencent")) {
				String callback = Api.esc(host + "/oauth/tencent/cb?" + api.grant());
				send(ex, 200, "text/html; charset=UTF-8", page("腾讯微博登录", "<meta http-equiv=\"refresh\" content=\"0;url=" + callback
						+ "\"/>", "<a href=\"" + callback + "\">授权</a>"));
			} else if (path.startsWith("/page/") || path.startsWith("/oauth/")) {
				send(ex, 200, "text/html; charset=UTF-8", page(path.substring(path.lastIndexOf('/') + 1), "", "stand-in page"));
			} else {
				String xml = api.answer(name(path), p, host, new String(body, "UTF-8"));
				if (xml == null)
					send(ex, 404, "text/plain", ("unknown request " + path).getBytes("UTF-8"));
				else
					send(ex, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	/** The request name: the path after "/interface/", or "xml/..." for the .vxml requests. */
	static String name(String path) {
		int i = path.indexOf("/interface/");
		if (i >= 0)
			return path.substring(i + 11);
		i = path.indexOf("/xml/");
		return i >= 0 ? path.substring(i + 1) : path.substring(path.lastIndexOf('/') + 1);
	}

	/** Adds the pairs of a query or form body; for a repeated name the first non-empty value stays. */
	static void parse(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
			if (k.length() > 0 && (p.get(k) == null || p.get(k).length() == 0))
				p.put(k, v);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		send(ex, code, type, body, false);
	}

	private void send(HttpExchange ex, int code, String type, byte[] body, boolean holdable) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		try {
			for (int i = 0; i < body.length; i += 1024) {
				if (holdable && held) {
					out.flush();
					while (held && !parts.tryAcquire(20, TimeUnit.MILLISECONDS))
						;
				}
				out.write(body, i, Math.min(1024, body.length - i));
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		out.close();
	}

	/** Sends the bytes, or the part a "Range: bytes=a-b" header asks for with 206 and Content-Range. */
	private void sendRange(HttpExchange ex, byte[] b, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, b, true);
			return;
		}
		String r = range.substring(6).split(",")[0].trim();
		int dash = r.indexOf('-');
		String first = r.substring(0, dash).trim(), last = r.substring(dash + 1).trim();
		long from, to = b.length - 1;
		if (first.length() == 0) {
			from = Math.max(0, b.length - Long.parseLong(last));
		} else {
			from = Long.parseLong(first);
			if (last.length() > 0)
				to = Math.min(to, Long.parseLong(last));
		}
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		send(ex, 206, type, Arrays.copyOfRange(b, (int) from, (int) to + 1), true);
	}

	private static byte[] page(String title, String head, String body) throws IOException {
		return ("<html><head><meta charset=\"utf-8\"/><title>" + Api.esc(title) + "</title>" + head + "</head><body><h1>" + Api.esc(title)
				+ "</h1><p>" + body + "</p></body></html>").getBytes("UTF-8");
	}

	/** A solid-colour PNG for "/img/WxH/name.png", the colour taken from the name. */
	private byte[] image(String path) throws IOException {
		byte[] png = images.get(path);
		if (png != null)
			return png;
		String[] parts = path.split("/");
		String[] size = parts.length > 2 ? parts[2].split("x") : new String[0];
		int w = size.length == 2 ? Math.min(2048, Math.max(1, Api.num(size[0], 64))) : 64;
		int h = size.length == 2 ? Math.min(2048, Math.max(1, Api.num(size[1], 64))) : 64;
		int hash = path.hashCode();
		byte[] row = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) (80 + (hash & 127));
			row[2 + 3 * x] = (byte) (80 + ((hash >> 8) & 127));
			row[3 + 3 * x] = (byte) (80 + ((hash >> 16) & 127));
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < h; y++)
			z.write(row);
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(header);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		images.put(path, png = out.toByteArray());
		return png;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
