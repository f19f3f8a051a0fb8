/*
 * Prompts for a favourite name, prefilled from the launching intent's "name" extra, and returns
 * the edited text to the caller. Commit sends RESULT_OK with the text under the same "name" key
 * only when the text is non-empty; otherwise it shows a toast and the screen stays open. Cancel
 * finishes without setting a result, so the caller receives the default RESULT_CANCELED.
 */
package com.jaldezo.monitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.SystemStatusBarManager;

public class FavoriteNameActivity extends BaseActivity {

	private Button commit, cancel;
	private String favoriteName;
	boolean goToMain = false;

	EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		favoriteName = bundle.getString("name");
		SystemStatusBarManager.setTranslucentStatus(this, true);

		//数据初始化
		try{
			// If inflating or finding a view throws, the exception is logged and the screen stays
			// up without click listeners.
			setContentView(R.layout.favorite_prompt_layout);
			commit = (Button) findViewById(R.id.commit);
			cancel = (Button) findViewById(R.id.cancel);
			editText = (EditText) findViewById(R.id.favorite_name);
			editText.setText(favoriteName);
			commit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String name = editText.getText().toString();
					if (name != null && name.length() != 0) {
						Intent intent = new Intent();
						intent.putExtra("name", name);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(FavoriteNameActivity.this,
								getString(R.string.kFavoriteNameIsNull),
								Toast.LENGTH_SHORT).show();
					}

				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}catch(Exception e){
			Log.d("first", "exception = "+e.getMessage());
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
