/*
 * Stand-in for the P2P video SDK's LAN search listener (glnk.client.OnLanSearchListener), written
 * for this project from the app's callers; not the vendor's code.
 */
package glnk.client;

public interface OnLanSearchListener {
	void onSearched(String gid, String ip);

	void onSearchFinish();
}
