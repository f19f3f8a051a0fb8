/*
 * Fragment base with an empty onClick, so subclasses can register themselves as click listeners
 * and override it.
 */
package com.jaldezo.monitor.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base Android Fragment
 */
public class FragmentWithListener extends Fragment implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
