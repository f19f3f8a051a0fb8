/*
 * Stand-in for the QR code scanner screen (com.example.qr_codescan.MipcaActivityCapture), written
 * for this project from the app's callers; not the vendor's code. The camera is a device, so the
 * text field stands for what the camera reads: OK returns it as the String extra "result".
 */
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jaldezo.XVR.R;

public class MipcaActivityCapture extends Activity implements View.OnClickListener {
	private EditText viewfinderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		viewfinderView = (EditText) findViewById(R.id.viewfinder_view);
		findViewById(R.id.return_scan_result).setOnClickListener(this);
	}

	/** Nothing read yet: the scanner keeps looking. */
	@Override
	public void onClick(View v) {
		String result = viewfinderView.getText().toString().trim();
		if (result.length() == 0) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
