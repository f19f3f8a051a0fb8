/*
 * Stand-in for the P2P video SDK's recorded-file play controls (glnk.client.RecPlayCtrl), written
 * for this project from the app's callers; not the vendor's code.
 */
package glnk.client;

public class RecPlayCtrl {
	public static final int Play_Ctrl_Plus = 1;
	public static final int Play_Ctrl_Minus = 2;
}
