/*
 * Keeps one static, process-wide list of alarm callbacks. ViewAlarm walks that list in
 * registration order and calls OnViewAlarm on each entry.
 */
package com.jaldezo.monitor.push.listener;

import java.util.LinkedList;

public class AlarmListener {

    public interface AlarmCallBack {
        void OnViewAlarm();
    }

    private static LinkedList<AlarmCallBack> listenerList = new LinkedList<AlarmCallBack>();

    public static void addListener(AlarmCallBack callback) {
        listenerList.add(callback);
    }

    public static void removeListener(AlarmCallBack callback) {
        // Duplicate adds are kept as separate entries, and remove drops only the first equal
        // entry.
        listenerList.remove(callback);
    }

    public static void ViewAlarm() {
        // An exception from any callback is caught here and ends the pass, so callbacks after it
        // get no notice for this alarm.
        try {
            for (int i = 0; i < listenerList.size(); i++) {
                AlarmCallBack record = listenerList.get(i);
                record.OnViewAlarm();
            }
        } catch (Exception e) {
        }
    }

}
