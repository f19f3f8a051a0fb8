/*
 * Stand-in for the SMS verification SDK's event handler (cn.smssdk.EventHandler), written for this
 * project from its callers; not the vendor's code. Override afterEvent to hear how a request ended.
 */
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
