/*
 * Single screen that turns the app lock password on, changes it, or turns it off, depending on the
 * "mode" extra. onCreate hides the table rows the mode does not use. The save button in the action
 * bar runs onClick, which checks the fields for that mode and writes the result to BlockPreference
 * before finishing. Each check shows its own toast and stops on the first failure.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.block.BlockPreference;
import com.jaldezo.monitor.ui.component.ClearEditText;

public class PasswordEditActivity extends BaseActivity implements OnClickListener {
	/**
	 * Values for the "mode" intent extra sent by PasswordConfigActivity.
	 */
	public static final int MODE_ENABLE = 1;
	public static final int MODE_EDIT = 2;
	public static final int MODE_DISABLE = 3;
	
	ClearEditText password_edittext;
	ClearEditText old_password_edittext;
	ClearEditText new_password_edittext;
	ClearEditText confirm_password_edittext;
	TableRow password_tablerow;
	TableRow old_password_tablerow;
	TableRow new_password_tablerow;
	TableRow confirm_password_tablerow;
	View password_underline;
	BlockPreference blockPreference;
	int mode;
	TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.kTurnPasswordOn);
		setContentView(R.layout.password_edit_layout);
		
		getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        
		// Must run before the mode switch below, because it assigns tv_title, which the switch
		// uses.
		initActionBar();
		
		// If no "mode" extra is given, the screen works as MODE_ENABLE.
		mode = getIntent().getIntExtra("mode", PasswordEditActivity.MODE_ENABLE);
		blockPreference = new BlockPreference(this);
		password_edittext = $(R.id.password_edittext);
		old_password_edittext = $(R.id.old_password_edittext);
		new_password_edittext = $(R.id.new_password_edittext);
		confirm_password_edittext = $(R.id.confirm_password_edittext);
		password_tablerow = $(R.id.password_tablerow);
		password_underline = $(R.id.password_underline);
		old_password_tablerow = $(R.id.old_password_tablerow);
		new_password_tablerow = $(R.id.new_password_tablerow);
		confirm_password_tablerow = $(R.id.confirm_password_tablerow);
		
		// ENABLE keeps the password and confirm rows; EDIT keeps the old, new and confirm rows;
		// DISABLE keeps only the password row.
		switch (mode) {
		case MODE_ENABLE:
			old_password_tablerow.setVisibility(View.GONE);
			new_password_tablerow.setVisibility(View.GONE);
			tv_title.setText(R.string.kTurnPasswordOn);
			break;
		case MODE_EDIT:
			password_tablerow.setVisibility(View.GONE);
			tv_title.setText(R.string.kModifyPassword);
			break;
		case MODE_DISABLE:
			old_password_tablerow.setVisibility(View.GONE);
			new_password_tablerow.setVisibility(View.GONE);
			confirm_password_tablerow.setVisibility(View.GONE);
			password_underline.setVisibility(View.GONE);
			tv_title.setText(R.string.kTurnPasswordOff);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Generic findViewById: the return type is taken from the assignment, so a wrong view type
	 * fails with ClassCastException where the result is assigned.
	 */
	public <T extends View> T $(int id){
		return (T)super.findViewById(id);
	}
	private void initActionBar() {
		ImageButton btn_action_left = (ImageButton)getActionBar().getCustomView().findViewById(R.id.action_left_bto);
		btn_action_left.setImageResource(R.drawable.back_selector);
		btn_action_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton btn_action_right = (ImageButton)getActionBar().getCustomView().findViewById(R.id.action_right_bto);
		btn_action_right.setImageResource(R.drawable.device_save_s);
		// The save button is the only view wired to this activity's onClick, so every call to
		// onClick is a save.
		btn_action_right.setOnClickListener(this);
		
		tv_title = (TextView)getActionBar().getCustomView().findViewById(R.id.action_title_text);
		tv_title.setText(getTitle());
	}
	@Override
	public void onClick(View v) {
		String password;
		String password_old;
		String password_new;
		String password_confirm;
		// All four fields are read in every mode; the switch below uses only the ones its rows
		// show.
		password = password_edittext.getText().toString();
		password_old = old_password_edittext.getText().toString();
		password_new = new_password_edittext.getText().toString();
		password_confirm= confirm_password_edittext.getText().toString();
		
		switch (mode) {
		case MODE_ENABLE:
			if(valid(password)){
				if(valid(password_confirm)){
					// Both entries pass valid() and match, so the lock is turned on with that
					// password and the screen closes.
					if(password.equals(password_confirm)){
						blockPreference.setBlock(true);
						blockPreference.setBlockPassword(password);
						finish();
					}else{
						Toast.makeText(this, R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case MODE_EDIT:
			if(valid(password_old)){
				// The old password is checked against the stored one before the new entries are
				// validated; a wrong old password shows its own toast.
				if(blockPreference.isPasswordRight(password_old)){
					if(valid(password_new)){
						if(valid(password_confirm)){
							if(password_new.equals(password_confirm)){
								// Changing the password keeps the lock turned on.
								blockPreference.setBlock(true);
								blockPreference.setBlockPassword(password_new);
								finish();
							}else{
								Toast.makeText(this, R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				else{
					Toast.makeText(this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case MODE_DISABLE:
			if(valid(password)){
				if(blockPreference.isPasswordRight(password)){
					// Turning the lock off also clears the stored password.
					blockPreference.setBlock(false);
					blockPreference.setBlockPassword("");
					finish();
				}else{
					Toast.makeText(this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Accepts 1 to 10 characters: an empty string shows the "password empty" toast, 11 characters
	 * shows the placeholder hint, and 10 passes. Callers stay silent on false because this method
	 * has already shown the toast.
	 */
	private boolean valid(String password){
		if(password==null||password.length()<1){
			Toast.makeText(this, R.string.kErrorApplicationPasswordNull, Toast.LENGTH_SHORT).show();
			return false;
		}
		if(password.length()>10){
			Toast.makeText(this, R.string.kApplicationPasswordPlaceHolder, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
