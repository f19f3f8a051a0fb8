/*
 * Callback interface that receives the Calendar value after a change.
 */
package com.jaldezo.monitor.ui.component;

import java.util.Calendar;

public interface OnCalendarChangedListener {
    void onChanged(Calendar calendar);
}
