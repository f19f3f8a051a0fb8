/*
 * Stand-in for the camera cloud's account server (ProtocolInteractive.SERVER_BASE), written for this
 * project from the app's requests; not the vendor's code. It keeps everything in memory: accounts and
 * passwords, login state and token, devices per account with their push flags, favourites, the
 * global-show list (stubs/server/data/globalshow.json) and its pictures (served under /img/), the
 * mails it "sends" (a mailbox tests read) and the alarms PushService fetches (/alarmlist.php).
 * Bodies are Base64 of the UTF-8 JSON, as ProtocolUtil writes them; result codes are those of
 * ResultCollections (1 success, 2 failure, 3 bad parameter, 4 and up per request).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.interactive.ResultCollections.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class AccountServer implements HttpHandler {
	static class Account {
		String pwd, token, stoken;
		boolean online;
		final Map<String, JsonObject> favourites = new LinkedHashMap<>(); // global-show rid -> clist item
		final List<JsonObject> alarms = new ArrayList<>(); // queued until PushService fetches them
	}

	private final File imgDir;
	private final JsonArray globalShow;
	private final Random random = new Random();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Integer> known = new HashMap<>(); // devices that exist: devno -> channels
	private final Map<String, JsonObject> devices = new LinkedHashMap<>(); // added devices by devno (dlist items)
	private final Map<String, String> owners = new HashMap<>(); // devno -> account
	private final Map<String, String> mailbox = new HashMap<>(); // address -> last mail (a code or a password)
	private int nextId = 1000;
	/** Milliseconds each answer takes, as across the internet; 0 answers at once. */
	volatile int latency = 0;

	AccountServer(File data) throws IOException {
		imgDir = new File(data, "img");
		String list = new String(Files.readAllBytes(new File(data, "globalshow.json").toPath()), StandardCharsets.UTF_8);
		globalShow = JsonParser.parseString(list).getAsJsonArray();
	}

	synchronized void reset() {
		latency = 0;
		accounts.clear();
		known.clear();
		devices.clear();
		owners.clear();
		mailbox.clear();
	}

	synchronized void account(String ua, String pwd) {
		Account a = new Account();
		a.pwd = pwd;
		accounts.put(ua, a);
	}

	synchronized void knownDevice(String devno, int channels) {
		known.put(devno, channels);
	}

	synchronized String mail(String address) {
		return mailbox.get(address);
	}

	/** Queues the alarm for the account that owns the device, when its push flag is "1". */
	synchronized void raiseAlarm(String devno, int channel, String type) {
		JsonObject dev = devices.get(devno);
		if (dev == null || !"1".equals(s(dev, "pushflag"))) return;
		JsonObject alarm = new JsonObject();
		alarm.addProperty("alarminfo", s(dev, "devname") + " channel " + channel + ": " + type);
		alarm.addProperty("recordName", s(dev, "devname"));
		alarm.addProperty("channelId", String.valueOf(channel));
		alarm.addProperty("alarmTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		alarm.addProperty("gid", devno);
		alarm.addProperty("type", type);
		accounts.get(owners.get(devno)).alarms.add(alarm);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = read(ex.getRequestBody());
		try {
			Thread.sleep(latency);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		byte[] out;
		String type = "text/plain; charset=utf-8";
		if (path.startsWith("/img/")) {
			File file = new File(imgDir, path.substring(5));
			if (path.contains("..") || !file.isFile()) {
				send(ex, 404, new byte[0], type);
				return;
			}
			out = Files.readAllBytes(file.toPath());
			type = "image/png";
		} else {
			JsonObject q;
			try {
				String json = new String(Base64.getDecoder().decode(new String(body, StandardCharsets.UTF_8).trim()), StandardCharsets.UTF_8);
				q = JsonParser.parseString(json).getAsJsonObject();
			} catch (RuntimeException e) {
				q = null;
			}
			JsonObject a = q == null ? re(new JsonObject(), 3) : answer(path, q);
			if (a == null) {
				send(ex, 404, new byte[0], type);
				return;
			}
			out = Base64.getEncoder().encode(a.toString().getBytes(StandardCharsets.UTF_8));
		}
		send(ex, 200, out, type);
	}

	private synchronized JsonObject answer(String path, JsonObject q) {
		JsonObject a = new JsonObject();
		String ua = s(q, "ua");
		Account acc = accounts.get(ua);
		switch (path) {
		case "/getcode.php": // the code for an e-mail registration is mailed and also answered
			a.addProperty("code", "");
			if (!isEmail(ua)) return re(a, GetValidateCode.PARAM_ERR);
			if (acc != null) return re(a, GetValidateCode.ACCOUNT_EXIST);
			String code = String.format("%06d", random.nextInt(1000000));
			mailbox.put(ua, code);
			a.addProperty("code", code);
			return re(a, GetValidateCode.SUCCESS);
		case "/reg.php":
			if (!(isEmail(ua) || isPhone(ua)) || !validPwd(s(q, "up"))) return re(a, Register.PARAM_ERR);
			if (acc != null) return re(a, Register.ACCOUNT_EXIST);
			account(ua, s(q, "up"));
			accounts.get(ua).token = s(q, "token");
			return re(a, Register.SUCCESS);
		case "/sign.php": // 4 while another session is logged in; 5 when the token differs from the last one
			a.add("clist", new JsonArray());
			a.add("dlist", new JsonArray());
			if (ua.isEmpty() || s(q, "up").isEmpty()) return re(a, Login.PARAM_ERR);
			if (acc == null || !acc.pwd.equals(s(q, "up"))) return re(a, Login.FAILURE);
			if (acc.online) return re(a, Login.REPEAT_LOGIN);
			acc.online = true;
			acc.stoken = s(q, "stoken");
			boolean sameToken = s(q, "token").equals(acc.token);
			acc.token = s(q, "token");
			for (Map.Entry<String, JsonObject> d : devices.entrySet()) {
				if (ua.equals(owners.get(d.getKey()))) a.getAsJsonArray("dlist").add(d.getValue());
			}
			for (JsonObject f : acc.favourites.values()) a.getAsJsonArray("clist").add(f);
			return re(a, sameToken ? Login.SUCCESS : Login.SUCCESS_DIFF_TOKEN);
		case "/quit.php":
			if (acc == null) return re(a, Exit.USER_NOT_EXIST);
			acc.online = false;
			acc.stoken = null;
			return re(a, Exit.SUCCESS);
		case "/cancel.php": // drops the session of the token
			for (Account t : accounts.values()) {
				if (t.token != null && t.token.equals(s(q, "token"))) {
					t.token = null;
					t.online = false;
					return re(a, Logout.SUCCESS);
				}
			}
			return re(a, Logout.TOKEN_NOT_EXIST);
		case "/useronline.php":
			return re(a, acc != null && acc.online && s(q, "stoken").equals(acc.stoken) ? IsUserOnline.SUCCESS : IsUserOnline.FAILURE);
		case "/uinfoedit.php":
			if (acc == null) return re(a, UpdateUsrPwd.ACCOUNT_NOT_EXIST);
			if (!acc.pwd.equals(s(q, "userpwd0"))) return re(a, UpdateUsrPwd.OLD_PWD_ERROR);
			if (!validPwd(s(q, "userpwd"))) return re(a, UpdateUsrPwd.PARAM_ERR);
			acc.pwd = s(q, "userpwd");
			return re(a, UpdateUsrPwd.SUCCESS);
		case "/getpwd_e.php": // mails the password
			if (!isEmail(ua)) return re(a, FetchUserPwd.PARAM_ERR);
			if (acc == null) return re(a, FetchUserPwd.ACCOUNT_NOT_EXIST);
			mailbox.put(ua, acc.pwd);
			return re(a, FetchUserPwd.SUCCESS);
		case "/getpwd_m.php": // answers the password (the app has checked the SMS code)
			a.addProperty("up", acc == null ? "" : acc.pwd);
			if (!isPhone(ua)) return re(a, FetchUserPwd.PARAM_ERR);
			return re(a, acc == null ? FetchUserPwd.ACCOUNT_NOT_EXIST : FetchUserPwd.SUCCESS);
		case "/devadd.php":
			return addDevice(a, q, ua, acc);
		case "/devedit.php":
			return editDevice(a, q, ua, acc);
		case "/devdel.php":
			String devno = s(q, "devno");
			if (!ua.equals(owners.get(devno))) return re(a, DelDevice.DEVICE_NOT_EXIST);
			devices.remove(devno);
			owners.remove(devno);
			return re(a, DelDevice.SUCCESS);
		case "/vlist.php":
			if (!"9999".equals(s(q, "tid"))) return re(a, GetGlobalShow.POINT_ID_NOT_EXIST);
			if (globalShow.size() == 0) return re(a, GetGlobalShow.POINT_NO_CONTENT);
			a.add("vlist", globalShow);
			return re(a, GetGlobalShow.SUCCESS);
		case "/collection.php":
			return addFavourites(a, q, acc);
		case "/colldel.php":
			if (acc == null) return re(a, CancelFavoriteDevice.USER_NOT_EXIST);
			JsonObject show = globalShow(s(q, "devid"), s(q, "dev"));
			if (show == null) return re(a, CancelFavoriteDevice.DEVICE_NOT_EXIST);
			return re(a, acc.favourites.remove(s(show, "rid")) == null ? CancelFavoriteDevice.DEVICE_NOT_FAVORITE : CancelFavoriteDevice.SUCCESS);
		case "/setpush.php": // sets each listed device's push flag; repush counts the devices set
			a.addProperty("repush", 0); // always sent: the app reads it whatever re is
			if (acc == null) return re(a, 2);
			if (!q.has("dlist") || !q.get("dlist").isJsonArray()) return re(a, 3);
			int set = 0;
			for (JsonElement e : q.getAsJsonArray("dlist")) {
				String no = s(e.getAsJsonObject(), "devno");
				if (ua.equals(owners.get(no))) {
					devices.get(no).addProperty("pushflag", s(e.getAsJsonObject(), "flag"));
					set++;
				}
			}
			a.addProperty("repush", set);
			return re(a, 1);
		case "/alarmlist.php": // the alarms queued since the last fetch, for the logged-in session's token
			a.add("alist", new JsonArray());
			if (acc == null || !acc.online || !s(q, "token").equals(acc.token)) return re(a, 2);
			for (JsonObject alarm : acc.alarms) a.getAsJsonArray("alist").add(alarm);
			acc.alarms.clear();
			return re(a, 1);
		default:
			return null;
		}
	}

	private JsonObject addDevice(JsonObject a, JsonObject q, String ua, Account acc) {
		String devno = s(q, "dev");
		if (acc == null) return re(a, AddDevice.USER_NOT_EXIST);
		if (devno.isEmpty()) return re(a, AddDevice.PARAM_ERR);
		if (!known.containsKey(devno)) return re(a, AddDevice.DEVICE_NOT_EXIST);
		if (owners.containsKey(devno)) return re(a, ua.equals(owners.get(devno)) ? AddDevice.DEVICE_HAS_ADD : AddDevice.DEVICE_BELONGS_OTHER_USER);
		JsonObject dev = new JsonObject();
		dev.addProperty("did", String.valueOf(nextId++));
		dev.addProperty("comid", String.valueOf(nextId++));
		dev.addProperty("devno", devno);
		String chanums = s(q, "dchanums");
		fill(dev, q, chanums.isEmpty() ? String.valueOf(known.get(devno)) : chanums);
		if (s(dev, "pushflag").isEmpty()) dev.addProperty("pushflag", "0");
		devices.put(devno, dev);
		owners.put(devno, ua);
		a.addProperty("devid", s(dev, "did"));
		a.addProperty("comid", s(dev, "comid"));
		return re(a, AddDevice.SUCCESS);
	}

	private JsonObject editDevice(JsonObject a, JsonObject q, String ua, Account acc) {
		if (acc == null) return re(a, EditDevice.USER_NOT_EXIST);
		JsonObject dev = null;
		for (JsonObject d : devices.values()) {
			if (s(d, "did").equals(s(q, "did")) && ua.equals(owners.get(s(d, "devno")))) dev = d;
		}
		if (dev == null) return re(a, EditDevice.DEVICE_NOT_EXIST);
		String old = s(dev, "devno"), devno = s(q, "dev");
		if (!devno.isEmpty() && !devno.equals(old)) { // a new GID or ip:port
			if (devices.containsKey(devno)) return re(a, EditDevice.DEVICE_GIS_OR_IP_REPEAT);
			if (!known.containsKey(devno)) return re(a, EditDevice.DEVICE_NOT_EXIST);
			devices.remove(old);
			owners.remove(old);
			dev.addProperty("devno", devno);
			devices.put(devno, dev);
			owners.put(devno, ua);
		}
		fill(dev, q, s(q, "dchanums"));
		return re(a, EditDevice.SUCCESS);
	}

	/** Copies the device fields the request holds (AddDeviceBean / EditDeviceBean names) into a dlist item. */
	private static void fill(JsonObject dev, JsonObject q, String chanums) {
		String[][] names = { { "dname", "devname" }, { "duser", "devuser" }, { "dpwd", "devpwd" },
				{ "chaname", "chaname" }, { "gidtype", "gidtype" }, { "pushflag", "pushflag" } };
		for (String[] n : names) {
			if (q.has(n[0])) dev.addProperty(n[1], s(q, n[0]));
		}
		if (!chanums.isEmpty()) dev.addProperty("chanums", chanums);
	}

	/** clist comes as a JSON string of items {devid, dev, dtype, cname, chaname} naming global-show cameras. */
	private JsonObject addFavourites(JsonObject a, JsonObject q, Account acc) {
		if (acc == null) return re(a, FavoriteDevice.USER_NOT_EXIST);
		JsonArray items;
		try {
			items = JsonParser.parseString(s(q, "clist")).getAsJsonArray();
		} catch (RuntimeException e) {
			return re(a, FavoriteDevice.PARAM_ERR);
		}
		int added = 0;
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			JsonObject show = globalShow(s(item, "devid"), s(item, "dev"));
			if (show == null) continue;
			JsonObject fav = new JsonObject();
			fav.addProperty("rid", s(show, "rid"));
			fav.addProperty("cname", s(item, "cname"));
			fav.addProperty("description", s(show, "description"));
			fav.addProperty("status", "1");
			fav.addProperty("dtype", s(item, "dtype").isEmpty() ? s(show, "typeid") : s(item, "dtype"));
			fav.addProperty("devno", s(show, "devno"));
			fav.addProperty("devuser", s(show, "devuser"));
			fav.addProperty("devpwd", s(show, "devpwd"));
			fav.addProperty("chano", s(show, "chano"));
			fav.addProperty("chaname", s(item, "chaname").isEmpty() ? s(show, "chaname") : s(item, "chaname"));
			fav.addProperty("chanums", s(show, "chanums"));
			acc.favourites.put(s(show, "rid"), fav);
			added++;
		}
		return re(a, added == items.size() && added > 0 ? FavoriteDevice.SUCCESS : added > 0 ? FavoriteDevice.PART_SUCCESS : FavoriteDevice.FAILURE);
	}

	private JsonObject globalShow(String rid, String devno) {
		for (JsonElement e : globalShow) {
			JsonObject show = e.getAsJsonObject();
			if (s(show, "rid").equals(rid) || s(show, "devno").equals(devno)) return show;
		}
		return null;
	}

	private static JsonObject re(JsonObject a, int code) {
		a.addProperty("re", code);
		return a;
	}

	static String s(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static boolean isEmail(String s) {
		return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	private static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}

	private static boolean validPwd(String s) {
		return s.length() >= 6 && s.length() <= 12;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		return buf.toByteArray();
	}

	static void send(HttpExchange ex, int status, byte[] out, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
