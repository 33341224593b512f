// Stand-in for the app's servers (accounts, texts, recharge, ads, updates): one small HTTP server
// on 127.0.0.1 that keeps its state in memory. The app keeps the addresses its code names; the
// JVM proxy properties set by start() send them here, and requests are routed on the path alone.
// Signs and salts are not checked. Recharge cards are billing: the card store starts empty and
// only a test's own call to addCard adds one.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class StubServer {
	public static class Account {
		public String phone, pwd, type = "1";
		public int uid;
		public double balance;
		final Set<String> checkins = new HashSet<String>();
	}

	private static final String HOST = "http://mob.voip-provider.example:8899";
	private static HttpServer server;
	public static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, String[]> cards = new HashMap<String, String[]>();
	private static final Set<String> usedCards = new HashSet<String>();
	private static final List<String[]> records = new ArrayList<String[]>();
	public static final List<String> texts = new ArrayList<String>();
	private static int nextUid = 1000;
	public static String version = "1.0";
	public static String kefu = "4008001234";
	public static String news = "新用户充值有礼";
	public static String[][] ads = { { "www.ad-one.example", "http://api.service.example/img/ad1.png" },
			{ "nullValue", "http://api.service.example/img/ad2.png" } };
	public static String[][] icons = { { "http://web.service.example/news", "/img/i1.png", "新闻" },
			{ "http://web.service.example/map", "/img/i2.png", "地图" },
			{ "http://web.service.example/shop", "/img/none.png", "商城" },
			{ "http://web.service.example/game", "/img/i4.png", "游戏" },
			{ "4008001234", "/img/i5.png", "客服" } };

	/** Starts the server once and points the JVM's HTTP proxy at it; returns its port. */
	public static synchronized int start() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StubServer::handle);
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		System.setProperty("http.nonProxyHosts", "");
		return port;
	}

	public static synchronized Account addAccount(String phone, String pwd) {
		Account a = new Account();
		a.phone = phone;
		a.pwd = pwd;
		a.uid = nextUid++;
		accounts.put(phone, a);
		return a;
	}

	/** A recharge card: only a test's own call adds one. */
	public static synchronized void addCard(String number, String pwd, double value) {
		cards.put(number, new String[] { pwd, "" + value });
	}

	private static Account byUid(String uid) {
		for (Account a : accounts.values())
			if (("" + a.uid).equals(uid))
				return a;
		return null;
	}

	private static void text(String phone, String msg) {
		texts.add(phone + ": " + msg);
		System.out.println("[stub server] text to " + phone + ": " + msg);
	}

	/** The protocol's password encoding, its own inverse (as the app's Misc). */
	private static String crypt(String s) {
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++)
			if (c[i] >= 33 && c[i] <= 126)
				c[i] = (char) (33 + (c[i] - 33 + 47) % 94);
		return new String(c);
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String answer(int result, String msg) {
		return "{\"result\":" + result + ",\"msg\":" + q(msg) + "}";
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			String form = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			String query = ex.getRequestURI().getRawQuery();
			for (String kv : ((query == null ? "" : query) + "&" + form).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
			byte[] body;
			String type = "application/json; charset=utf-8";
			if (path.startsWith("/img/") && !path.equals("/img/none.png")) {
				BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 40; x++)
					for (int y = 0; y < 40; y++)
						img.setRGB(x, y, path.hashCode() & 0xffffff);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				body = png.toByteArray();
				type = "image/png";
			} else if (path.equals("/update.apk")) {
				body = new byte[64 * 1024];
				type = "application/vnd.android.package-archive";
			} else {
				String json;
				synchronized (StubServer.class) {
					json = route(path, p);
				}
				if (json == null) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				body = json.getBytes("UTF-8");
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private static String route(String path, Map<String, String> p) {
		Account a = p.containsKey("phone") ? accounts.get(p.get("phone")) : null;
		Account u = byUid(p.get("uid"));
		String pwd = p.containsKey("pwd") ? crypt(p.get("pwd")) : null;
		switch (path) {
		case "/reg":
			if (a != null && !a.pwd.equals(pwd))
				return answer(-2, "用户已经注册");
			return "{\"result\":0,\"uid\":" + (a != null ? a : addAccount(p.get("phone"), pwd)).uid + "}";
		case "/login":
			if (a == null)
				return answer(-1, "该号码未注册");
			if (!a.pwd.equals(pwd))
				return answer(-2, "密码错误");
			return "{\"result\":0,\"uid\":" + a.uid + "}";
		case "/send_code":
			text(p.get("phone"), "您的验证码是" + p.get("code"));
			return answer(0, "已发送");
		case "/find_password":
			if (a == null)
				return "{\"result\":-1,\"pwd\":\"\"}";
			text(a.phone, "您的密码是" + a.pwd);
			return "{\"result\":0,\"pwd\":" + q(crypt(a.pwd)) + "}";
		case "/user_type":
			return a == null ? answer(-1, "该号码未注册") : "{\"result\":0,\"type\":" + q(a.type) + "}";
		case "/version":
			return "{\"result\":0,\"ver\":" + q(version) + ",\"url\":" + q(HOST + "/update.apk")
					+ ",\"info\":[\"国内通话每分钟0.1元\",\"充值卡可在设置中充值\",\"输入号码即可拨打\"]}";
		case "/recharge/service/easypay.php":
			String[] card = cards.get(p.get("cardno"));
			if (u == null)
				return answer(-3, "充值账号错误");
			if (card == null || !card[0].equals(p.get("cardpwd")))
				return answer(-9, "充值卡号或者密码错误");
			if (!usedCards.add(p.get("cardno")))
				return answer(-2, "充值卡无效或已被使用");
			u.balance += Double.parseDouble(card[1]);
			records.add(new String[] { "" + u.uid, p.get("cardno"), card[1],
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) });
			return answer(0, "充值成功");
		}
		if (path.equals("/adapi.php")) {
			StringBuilder pics = new StringBuilder();
			for (String[] ad : ads)
				pics.append(pics.length() > 0 ? "," : "").append("{\"link\":" + q(ad[0]) + ",\"img\":" + q(ad[1]) + "}");
			return "{\"err_code\":" + (ads.length > 0 ? 0 : 2) + ",\"pic\":[" + pics + "],\"text\":[" + q(news) + "],\"kefu\":" + q(kefu) + "}";
		}
		if (path.equals("/moreapi.php")) {
			StringBuilder data = new StringBuilder();
			for (String[] i : icons)
				data.append(data.length() > 0 ? "," : "").append("{\"url\":" + q(i[0]) + ",\"icon\":"
						+ q("http://api.service.example" + i[1]) + ",\"title\":" + q(i[2]) + "}");
			return "{\"err_code\":0,\"data\":[" + data + "]}";
		}
		if (!Arrays.asList("/checkin", "/balance", "/change_phone", "/change_password", "/recommend",
				"/recharge_records").contains(path))
			return null;
		if (u == null)
			return answer(-1, "账号不存在");
		switch (path) {
		case "/checkin":
			if (!u.checkins.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date())))
				return answer(1, "今天已经签到过了");
			u.balance += 0.5;
			return answer(0, "签到成功，获赠0.5元");
		case "/balance":
			return "{\"result\":0,\"balance\":" + q(String.format("%.2f", u.balance)) + "}";
		case "/change_phone":
			if (accounts.containsKey(p.get("phone")))
				return answer(-2, "该号码已注册");
			accounts.remove(u.phone);
			u.phone = p.get("phone");
			accounts.put(u.phone, u);
			return answer(0, "号码更换成功");
		case "/change_password":
			if (!u.pwd.equals(crypt(p.get("oldpwd"))))
				return answer(-2, "原密码错误");
			u.pwd = crypt(p.get("newpwd"));
			return answer(0, "密码修改成功");
		case "/recommend":
			text(p.get("phone"), "您的好友" + u.phone + "邀请您使用网络电话");
			return answer(0, "推荐短信已发送");
		case "/recharge_records":
			StringBuilder list = new StringBuilder();
			for (String[] r : records)
				if (r[0].equals("" + u.uid))
					list.append(list.length() > 0 ? "," : "").append("{\"cardno\":" + q(r[1])
							+ ",\"value\":" + q(r[2]) + ",\"time\":" + q(r[3]) + "}");
			return "{\"result\":0,\"records\":[" + list + "]}";
		}
		return null;
	}
}
