/*
 * Stand-in for the P2P video SDK's client (glnk.client.GlnkClient), written for this project from
 * the app's callers; not the vendor's code. The simulated devices live in DeviceRegistry, so the
 * client holds nothing: it is the one handle data sources and LAN searches are made with.
 */
package glnk.client;

public class GlnkClient {
	private static final GlnkClient instance = new GlnkClient();

	public static GlnkClient getInstance() {
		return instance;
	}
}
