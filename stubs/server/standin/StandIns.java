/*
 * Starts the stand-ins for tests and StartApp and points the app at them; not the vendor's code.
 * - The account server (AccountServer) answers plain HTTP; the app reaches it through the JVM
 *   properties http.proxyHost/http.proxyPort, so requests arrive with absolute URIs and are
 *   dispatched on their path.
 * - The SMS verification service (stand-in for api.sms.mob.com: /sms/sendmsg issues a code to a
 *   phone's inbox, /sms/verify answers {"status":200} only for that code, once) is a TLS endpoint.
 *   https.proxyHost/https.proxyPort name a small CONNECT relay that hands the tunnel to it, and
 *   javax.net.ssl.trustStore names stubs/server/data/sms-tls.p12, its self-signed certificate.
 * Hooks for tests: account, knownDevice, raiseAlarm, mail (the mailbox), sms (the phone inbox), latency, reset.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {
	static final File DATA = new File("stubs/server/data");
	static final String SMS_HOST = "api.sms.mob.com";
	private static final String STORE_PASSWORD = "standin";

	private static AccountServer accounts;
	private static final Map<String, String> inbox = new HashMap<>(); // phone -> code issued
	private static final Random random = new Random();

	/** Starts the stand-ins once and sets the routing properties. */
	public static synchronized void start() throws Exception {
		if (accounts != null) return;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		accounts = new AccountServer(DATA);
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		http.createContext("/", accounts);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		File store = new File(DATA, "sms-tls.p12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer sms = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		sms.setHttpsConfigurator(new HttpsConfigurator(tls));
		sms.createContext("/sms/", StandIns::smsService);
		sms.setExecutor(Executors.newCachedThreadPool());
		sms.start();
		final int smsPort = sms.getAddress().getPort();
		final ServerSocket relay = new ServerSocket(0, 50, loopback);
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = relay.accept();
					new Thread(() -> tunnel(client, smsPort)).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "connect-relay");
		accept.setDaemon(true);
		accept.start();

		System.setProperty("http.proxyHost", loopback.getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		System.setProperty("https.proxyHost", loopback.getHostAddress());
		System.setProperty("https.proxyPort", String.valueOf(relay.getLocalPort()));
		System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/** Forgets accounts, devices, mails, SMS codes and alarms. */
	public static synchronized void reset() {
		accounts.reset();
		synchronized (inbox) {
			inbox.clear();
		}
	}

	/** Makes each answer of the account server take ms, as a server across the internet does (reset: 0). */
	public static void latency(int ms) {
		accounts.latency = ms;
	}

	/** A registered account. */
	public static void account(String ua, String pwd) {
		accounts.account(ua, pwd);
	}

	/** A device that exists (a GID or "ip:port"), so devadd.php accepts it. */
	public static void knownDevice(String devno, int channels) {
		accounts.knownDevice(devno, channels);
	}

	/** An alarm on a device: queued for the account that added it with push flag "1". */
	public static void raiseAlarm(String devno, int channel, String type) {
		accounts.raiseAlarm(devno, channel, type);
	}

	/** The last mail sent to the address (a registration code or a password), or null. */
	public static String mail(String address) {
		return accounts.mail(address);
	}

	/** The SMS code last issued to the phone and not yet used, or null. */
	public static String sms(String phone) {
		synchronized (inbox) {
			return inbox.get(phone);
		}
	}

	private static void smsService(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(AccountServer.read(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		String phone = form.get("phone");
		int status;
		synchronized (inbox) {
			if (form.get("appkey") == null || phone == null || form.get("zone") == null) {
				status = 400;
			} else if (ex.getRequestURI().getPath().equals("/sms/sendmsg")) {
				inbox.put(phone, String.format("%04d", random.nextInt(10000)));
				status = 200;
			} else if (ex.getRequestURI().getPath().equals("/sms/verify")) {
				String code = inbox.get(phone);
				status = code != null && code.equals(form.get("code")) ? 200 : 403;
				if (status == 200) inbox.remove(phone);
			} else {
				AccountServer.send(ex, 404, new byte[0], "text/plain");
				return;
			}
		}
		AccountServer.send(ex, 200, ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8), "application/json");
	}

	/** CONNECT relay: a tunnel to api.sms.mob.com:443 goes to the TLS endpoint; others are refused. */
	private static void tunnel(Socket client, int smsPort) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) return;
				head.append((char) b);
			}
			OutputStream out = c.getOutputStream();
			// Unlike a general CONNECT proxy, which opens a tunnel to whatever host the request
			// names, this relay only tunnels to the SMS host on port 443 and answers every other
			// target with 502.
			if (!head.toString().startsWith("CONNECT " + SMS_HOST + ":443 ")) {
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), smsPort)) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread up = new Thread(() -> pipe(in, s));
				up.start();
				pipe(s.getInputStream(), c);
				up.join();
			}
		} catch (Exception e) {
			// the tunnel ends when either side closes
		}
	}

	private static void pipe(InputStream from, Socket to) {
		byte[] b = new byte[8192];
		try {
			OutputStream out = to.getOutputStream();
			for (int n; (n = from.read(b)) > 0;) {
				out.write(b, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// closed
		}
	}
}
