package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Stand-in for the outside services the app talks to, which can't be had here: the app's own
 * hyService, the SOAP gateway behind CommService, and the public tracking site. One JDK HTTP
 * server on this machine; it serves by path and also takes proxy-form requests, so pointing
 * http.proxyHost/http.proxyPort (or AsyncHttpClient.setProxy) here brings every URL of the app to
 * it. Its data are the tab-separated files in stubs/data; users, codes and shipping requests it
 * is given are kept in memory.
 */
public class StubServer {
	private final HttpServer server;
	private final File dir;
	private final Random random = new Random();
	/** The version offered by getVersionInfo, read from version.tsv. */
	public final Map<String, String> version;
	/** Registered users: phone -> MD5 of the password, as the app sends it. */
	public final Map<String, String> users = new ConcurrentHashMap<>();
	/** The SMS codes issued by getIdentifyCode: phone -> code. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	/** Shipping requests by acceptance number. */
	private final Map<String, Map<String, String>> requests = new ConcurrentHashMap<>();
	/** The rows of each data file, read once at start. */
	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
	/** The code drawn on the last captcha image. */
	public volatile String captcha = "";

	public StubServer(int port, File dir) throws IOException {
		this.dir = dir;
		for (String name : new String[] { "version.tsv", "users.tsv", "waybills.tsv", "deliveries.tsv", "cars.tsv", "containers.tsv" }) {
			tables.put(name, read(name));
		}
		version = tables.get("version.tsv").get(0);
		for (Map<String, String> u : tables.get("users.tsv")) {
			users.put(u.get("phone"), u.get("psw"));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private List<Map<String, String>> read(String name) throws IOException {
		List<String> lines = Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8);
		String[] head = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < head.length; i++) {
				row.put(head[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	private Map<String, String> find(String name, String column, String value) {
		for (Map<String, String> row : tables.get(name)) {
			if (row.get(column).equalsIgnoreCase(value)) {
				return row;
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String last = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/hyService/")) {
				hyService(ex, last, path, q);
			} else if (path.endsWith("/services/ComService")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(ex, 200, "text/xml; charset=utf-8", soap(body));
			} else if (path.endsWith("/security/jcaptcha.jpg")) {
				ex.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + Integer.toHexString(random.nextInt()) + "; Path=/");
				send(ex, 200, "image/jpeg", captchaImage());
			} else if (path.endsWith("/ChcxAction_queryHwzzInfo") || path.endsWith("/ChcxAction_queryXhInfo")) {
				// a form post carries its fields in the body
				q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				tracking(ex, last, q);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void hyService(HttpExchange ex, String last, String path, Map<String, String> q) throws IOException {
		Map<String, Object> json = new LinkedHashMap<>();
		if (last.equals("getVersionInfo")) {
			json.put("versionCode", Integer.valueOf(version.get("versionCode")));
			json.put("versionName", version.get("versionName"));
			json.put("apkUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/hyService/apk/" + version.get("apk"));
			json.put("changeLog", version.get("changeLog"));
		} else if (path.startsWith("/hyService/apk/")) {
			send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(dir, last).toPath()));
			return;
		} else if (path.startsWith("/hyService/ydh/")) {
			Map<String, String> waybill = find("waybills.tsv", "ydid", last);
			json.put("success", waybill != null);
			if (waybill != null) {
				json.putAll(waybill);
			}
		} else if (path.startsWith("/hyService/ps/")) {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> row : tables.get("deliveries.tsv")) {
				if (row.get("ydbh").equalsIgnoreCase(last)) {
					rows.add(row);
				}
			}
			json.put("success", !rows.isEmpty());
			json.put("object", rows);
		} else if (last.equals("getIdentifyCode")) {
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(q.get("phone"), code);
			json.put("message", "验证码已发送至" + q.get("phone"));
		} else if (last.equals("getRegist")) {
			String phone = q.get("phone");
			boolean ok = !users.containsKey(phone) && q.get("verifyCode").equals(smsCodes.get(phone));
			if (ok) {
				users.put(phone, q.get("psw"));
				smsCodes.remove(phone);
			}
			json.put("flag", String.valueOf(ok));
			json.put("message", ok ? "注册成功" : users.containsKey(phone) ? "该手机号已注册" : "短信验证码错误");
		} else {
			send(ex, 404, "text/plain", "not found".getBytes());
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", json(json).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The gateway's callService: Url, an element of its namespace, names the service, its method,
	 * args={..} and argv={..}; the service's own reply goes back as the text of callServiceReturn.
	 * A body that isn't such XML throws, and the client gets status 500.
	 */
	private byte[] soap(String body) throws IOException {
		String url;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			url = f.newDocumentBuilder().parse(new InputSource(new StringReader(body)))
					.getElementsByTagNameNS("http://service.eltato.com", "Url").item(0).getTextContent();
		} catch (Exception e) {
			throw new IllegalArgumentException("not a callService request: " + e, e);
		}
		String method = match(url, "method=([^,]*)");
		String[] names = match(url, "args=\\{([^}]*)\\}").split(",");
		String[] values = match(url, "argv=\\{([^}]*)\\}").split(",", -1);
		Map<String, String> a = new LinkedHashMap<>();
		for (int i = 0; i < names.length && i < values.length; i++) {
			a.put(names[i], values[i]);
		}
		String inner;
		if (method.equals("checkUserExist") || method.equals("checkUserInfo")) {
			String user = users.containsKey(a.get(names[0])) ? a.get(names[0]) : "";
			String ret = method.equals("checkUserExist") ? user
					: !user.isEmpty() && users.get(user).equals(a.get("psw")) ? "yes" : "no";
			inner = "<ns:" + method + "Response xmlns:ns=\"http://officeWebService\"><ns:return>" + esc(ret)
					+ "</ns:return></ns:" + method + "Response>";
		} else if (method.equals("addFhxq")) {
			String slh = "FH" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + (1000 + requests.size());
			Map<String, String> r = new LinkedHashMap<>(a);
			r.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			requests.put(slh, r);
			inner = result(method, slh);
		} else if (method.equals("trackFhxqWlgj")) {
			Map<String, String> r = requests.get(a.get("fhxqslh").toUpperCase());
			StringBuilder rows = new StringBuilder("<NewDataSet>");
			if (r != null && r.get("mobile").equals(a.get("mobile"))) {
				rows.append(table("sj", r.get("time"), "ms", "提交发货需求：" + r.get("hwmc") + "，" + r.get("fhaddr") + "至" + r.get("toaddr")));
				rows.append(table("sj", r.get("time"), "ms", "需求已受理，受理号" + a.get("fhxqslh").toUpperCase()));
			}
			inner = result(method, rows.append("</NewDataSet>").toString());
		} else if (method.equals("GetYDCXInfo")) {
			Map<String, String> w = find("waybills.tsv", "ydid", a.get("ydfwh"));
			inner = result(method, "<NewDataSet>" + (w == null ? "" : table("Table", w.entrySet())) + "</NewDataSet>");
		} else if (method.equals("GetCxhInfo")) {
			inner = result(method, cxhText(a.get("hm"), a.get("lx")));
		} else {
			throw new IllegalArgumentException("no such method: " + method);
		}
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soapenv:Body><ns:callServiceResponse xmlns:ns=\"http://service.eltato.com\"><callServiceReturn>" + esc(inner)
				+ "</callServiceReturn></ns:callServiceResponse></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private String cxhText(String hm, String lx) {
		if (lx.equals("xh")) {
			Map<String, String> c = find("containers.tsv", "xh", hm);
			return c == null ? "未查询到箱号" + hm + "的信息" : "箱号" + hm + "：" + c.get("xt") + "，报告站" + c.get("eventStation") + "，" + c.get("eventDate");
		}
		Map<String, String> c = find("cars.tsv", "carNo", hm);
		return c == null ? "未查询到车号" + hm + "的信息"
				: "车号" + hm + "：" + ("D".equals(c.get("arrDepId")) ? "已过" : "在") + c.get("eventStation") + "站，" + c.get("eventDate");
	}

	private void tracking(HttpExchange ex, String action, Map<String, String> q) throws IOException {
		Map<String, Object> json = new LinkedHashMap<>();
		boolean car = action.endsWith("HwzzInfo");
		if (!captcha.equalsIgnoreCase(q.get("QUERY_CAPTCA")) || captcha.isEmpty()) {
			json.put("success", false);
			json.put("message", "验证码错误，请重新输入");
		} else {
			Map<String, String> row = car ? find("cars.tsv", "carNo", q.get("carNo"))
					: find("containers.tsv", "xh", q.get("xz") + q.get("xh"));
			json.put("success", row != null);
			json.put("message", row != null ? "" : "未查询到相关信息");
			List<Map<String, String>> list = new ArrayList<>();
			if (row != null) {
				list.add(row);
			}
			json.put("object", row != null ? list : null);
		}
		send(ex, 200, "application/json; charset=utf-8", json(json).getBytes(StandardCharsets.UTF_8));
	}

	/** A new code of four letters and digits, drawn as a JPEG. */
	private byte[] captchaImage() throws IOException {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(chars.charAt(random.nextInt(chars.length())));
		}
		captcha = code.toString();
		BufferedImage image = new BufferedImage(90, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 90, 30);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
		g.drawString(captcha, 8, 24);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static String result(String method, String text) {
		return "<" + method + "Response xmlns=\"http://platform.org/\"><" + method + "Result>" + esc(text) + "</" + method
				+ "Result></" + method + "Response>";
	}

	private static String table(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return table("table", m.entrySet());
	}

	private static String table(String tag, Iterable<Map.Entry<String, String>> cells) {
		StringBuilder s = new StringBuilder("<" + tag + ">");
		for (Map.Entry<String, String> c : cells) {
			s.append('<').append(c.getKey()).append('>').append(esc(c.getValue())).append("</").append(c.getKey()).append('>');
		}
		return s.append("</" + tag + ">").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String match(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.group(1) : "";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder s = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				s.append(s.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return s.append('}').toString();
		} else if (o instanceof List) {
			StringBuilder s = new StringBuilder("[");
			for (Object e : (List<?>) o) {
				s.append(s.length() > 1 ? "," : "").append(json(e));
			}
			return s.append(']').toString();
		} else if (o instanceof String) {
			return "\"" + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
		}
		return String.valueOf(o);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
