/*
 * Settings menu screen: each of five rows in the inflated layout opens its own activity when
 * tapped.
 */
package com.jaldezo.monitor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.activity.AboutActivity;
import com.jaldezo.monitor.activity.DataStatisticsActivity;
import com.jaldezo.monitor.activity.HelpActivity;
import com.jaldezo.monitor.activity.PasswordConfigActivity;
import com.jaldezo.monitor.activity.WifiConfigActivity;

public class FragmentSet extends FragmentWithListener{

    LinearLayout password_config_layout;
    LinearLayout data_statistics_layout;
    LinearLayout wifi_qr_generate_layout;
    LinearLayout help_layout;
    LinearLayout about_layout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_set, container, false);
        initView(rootView);
        return rootView;
    }


    private void initView(View rootView) {
        password_config_layout = (LinearLayout) rootView.findViewById(R.id.password_config_layout);
        data_statistics_layout = (LinearLayout) rootView.findViewById(R.id.data_statistics_layout);
        wifi_qr_generate_layout = (LinearLayout) rootView.findViewById(R.id.wifi_qr_generate_layout);
        help_layout = (LinearLayout) rootView.findViewById(R.id.help_layout);
        about_layout = (LinearLayout) rootView.findViewById(R.id.about_layout);

        // The fragment itself listens for clicks, so taps on every row are routed to onClick,
        // which picks the activity by the row's view id.
        password_config_layout.setOnClickListener(this);
        data_statistics_layout.setOnClickListener(this);
        wifi_qr_generate_layout.setOnClickListener(this);
        help_layout.setOnClickListener(this);
        about_layout.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // Each case starts its activity with no extras; taps on any other view are ignored.
        switch (v.getId()) {
            case R.id.password_config_layout:{
                Intent intent = new Intent(getActivity(),PasswordConfigActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.data_statistics_layout:{
                Intent intent = new Intent(getActivity(),DataStatisticsActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.wifi_qr_generate_layout:{
                Intent intent = new Intent(getActivity(),WifiConfigActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.help_layout:{
                Intent intent = new Intent(getActivity(),HelpActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.about_layout:{
                Intent intent = new Intent(getActivity(),AboutActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }
}
