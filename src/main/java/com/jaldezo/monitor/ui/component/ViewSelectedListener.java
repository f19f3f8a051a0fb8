package com.jaldezo.monitor.ui.component;

/**
 * Notified with the new state each time a window's selection is set.
 */
public interface ViewSelectedListener {
    void onViewSelected(boolean selected);
}
