/*
 * Recovers a forgotten password in one of two modes, phone or email, toggled by tv_region_modify.
 * In phone mode the user requests an SMS code through SMSSDK, which starts a 60-second resend
 * countdown. On submit, a worker thread checks that code over HTTPS and then calls
 * fetchPwdByPhone. Email mode skips the code and calls fetchPwdByEmail. The worker writes
 * getPwdResult and pwdValue, and a runnable posted through mHandler reads them on the main thread
 * to dismiss the wait dialog and show a toast.
 */
package com.jaldezo.monitor.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolUtil;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.ValidateUtil;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

public class GetPwdActivity extends BaseActivity implements View.OnClickListener,Handler.Callback{
	private TextView tv_top_title,txt_get_verify,tv_region_modify,txt_verify_repeat;
	private ImageButton btn_title_left; 
	private Button btn_title_right,btn_get_pwd;
	private EditText et_user_name,et_verify;
	private LinearLayout verify_code_layout;
	public static final int REGION_SELECT = 1;
	public static final int VERIFY_ERR = 100;
	private MyCount mc;
	private boolean isEmailUser = false;
	private DialogUtil mPdWait;
	/**
	 * Kept so that getPwd can tell whether a request is still running.
	 */
	private Thread getPwdThread = null;
	private String verifyCode,pwd,emailGetVerifyCode,account;
	/**
	 * Created during construction on the main thread, so runnables posted from the worker run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler();
	private int registerResult = -1;
	/**
	 * -1 means no result has been set; it is mapped to 0 before being used as an array index.
	 */
	private int getPwdResult = -1;
	private String pwdValue = "";
	private EventHandler eventHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_pwd);
		initView();
		EventBus.getDefault().register(this);
		mPdWait = new DialogUtil(this);
		initSDK();
	}

	private void initView() {
		tv_top_title = (TextView) findViewById(R.id.textview_title);
		tv_top_title.setText(getString(R.string.kGetPwd));

		btn_title_left = (ImageButton) findViewById(R.id.button_back);
		btn_title_left.setOnClickListener(this);

		btn_get_pwd = (Button) findViewById(R.id.btn_get_pwd);
		btn_get_pwd.setOnClickListener(this);
		tv_region_modify = (TextView)findViewById(R.id.tv_region_modify);
		tv_region_modify.setOnClickListener(this);

		et_user_name = (EditText)findViewById(R.id.et_user_name);
		et_verify = (EditText)findViewById(R.id.et_verify);
		txt_get_verify = (TextView)findViewById(R.id.txt_get_verify);
		txt_verify_repeat = (TextView)findViewById(R.id.txt_verify_repeat);
		txt_get_verify.setOnClickListener(this);
		txt_verify_repeat.setOnClickListener(this);
		verify_code_layout = (LinearLayout)findViewById(R.id.verify_code_layout);
		// Counts down 60 seconds, ticking once per second.
		mc = new MyCount(1000 * 60 , 1000);
	}

	/**初始化SDK*/
	private void initSDK(){
		SMSSDK.initSDK(this, MonitorApp.APPKEY, MonitorApp.APPSECRET);
		// SDK callbacks are repackaged as Messages, with the event in arg1, the result in arg2 and
		// the data in obj, and delivered to handleMessage on the main thread.
		final Handler handler = new Handler(this);
		eventHandler = new EventHandler(){
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eventHandler);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves each forwarded SDK event unconsumed; nothing here acts on them.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.tv_region_modify:
			// The label names the mode the user can switch to, and the field is cleared because
			// phone numbers and emails are validated differently.
			if (isEmailUser){
				isEmailUser = false;
				tv_region_modify.setText(getString(R.string.kEmailAddress));
				et_user_name.setText("");
				et_user_name.setHint(getString(R.string.kInputPhoneNum));

				verify_code_layout.setVisibility(View.VISIBLE);
			}else{
				isEmailUser = true;
				tv_region_modify.setText(getString(R.string.kPhoneNum));

				et_user_name.setText("");
				et_user_name.setHint(getString(R.string.kInputEmail));

				verify_code_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.txt_get_verify:
			account = et_user_name.getText().toString();
			if(!ValidateUtil.isMobileNO(account)){
				Toast.makeText(this, getString(R.string.kInputValidPhoneNo), Toast.LENGTH_SHORT).show();
			}else{
				// The get-code link is swapped for the countdown text until MyCount.onFinish swaps
				// it back.
				txt_get_verify.setText(getString(R.string.kSentAgain));
				mc.start();
				txt_verify_repeat.setVisibility(View.VISIBLE);
				txt_get_verify.setVisibility(View.GONE);
				if(!isEmailUser){
					SMSSDK.getVerificationCode("86", account,null);
				}
			}
			break;
		case R.id.btn_get_pwd:
			account = et_user_name.getText().toString();
			// Email mode needs only a valid address; phone mode needs a valid number and a
			// non-empty code.
			if(isEmailUser){
				if(!ValidateUtil.isEmail(account)){
					Toast.makeText(this, getString(R.string.kInputValidEmail), Toast.LENGTH_SHORT).show();
					return ;
				}
			}else{
				if(!ValidateUtil.isMobileNO(account)){
					Toast.makeText(this, getString(R.string.kInputValidPhoneNo), Toast.LENGTH_SHORT).show();
					return ;
				}
				verifyCode = et_verify.getText().toString();
				if(verifyCode == null || verifyCode.length() == 0){
					Toast.makeText(this, getString(R.string.kVerifyCodeNotNull), Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			getPwd();
			break;

		}


	}

	private boolean checkVerifiedCode() {
		try{
			// Form-encoded body carrying the app key, phone number, zone and the code the user
			// typed.
			String inputString = "appkey=" + MonitorApp.APPKEY + "&phone=" + account + "&zone=86&code=" + verifyCode;
			LogUtil.v(MonitorApp.tag,"check verify code");
			String result = ProtocolUtil.requestData("https://api.sms.mob.com/sms/verify",inputString);

			// The code counts as verified only if the response contains the exact text
			// {"status":200}; any exception returns false, so a network failure is reported as an
			// invalid code.
			boolean verified = result.contains("{\"status\":" + 200 + "}");
			LogUtil.v(MonitorApp.tag,"result = " + result + " return " + verified);
			return verified;
		}catch (Exception e) {
			LogUtil.v(MonitorApp.tag,"err = " + e.getMessage());
			return false;
		}
	}

	private void getPwd(){
		// A new request starts only when none is alive, so repeated taps during a request are
		// ignored.
		if(getPwdThread == null || !getPwdThread.isAlive()){
			LogUtil.v(MonitorApp.tag,"begin to get pwd");
			getPwdThread = new Thread(new Runnable() {
				@Override
				public void run() {
					String pwd = null;
					boolean result = true;
					// The || short-circuits, so email mode never calls checkVerifiedCode.
					if(isEmailUser || checkVerifiedCode()){
						if(isEmailUser){
							getPwdResult = ProtocolInteractive.getInstance().fetchPwdByEmail(account);
						}else{
							StringBuilder builder = new StringBuilder();
							getPwdResult = ProtocolInteractive.getInstance().fetchPwdByPhone(account,builder);
							// Whatever fetchPwdByPhone appended to builder is kept for the success
							// toast.
							pwdValue = builder.toString();
						}
						LogUtil.v(MonitorApp.tag, "result="+ getPwdResult + " pwd=" + pwd);
					}else{
						result = false;
					}
					if(result){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mPdWait.dismiss();
								// The result code indexes the get_pwd_result string array
								// directly, so -1 falls back to the message at index 0.
								if(getPwdResult == -1){
									getPwdResult = 0;
								}
								String message = getResources().getStringArray(R.array.get_pwd_result)[getPwdResult];
								// The password is appended only on SUCCESS in phone mode.
								if(getPwdResult == ResultCollections.FetchUserPwd.SUCCESS && !isEmailUser){
									message += GetPwdActivity.this.getString(R.string.kPassword) + ":" + pwdValue;
								}
								Toast toast = Toast.makeText(GetPwdActivity.this,message,Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
								toast.show();
							}
						});
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mPdWait.dismiss();
								MonitorApp.showMessage("Invalid Verify Code");
							}
						});
					}
				}});

			// The dialog is shown after start, but the posted dismiss cannot run until this
			// main-thread click handler returns, so dismiss always follows show.
			getPwdThread.start();
			mPdWait.showDialog();
		}
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			txt_verify_repeat.setVisibility(View.GONE);
			txt_get_verify.setVisibility(View.VISIBLE);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59,999 ms displays as 59.
			long second = millisUntilFinished / 1000;
			txt_verify_repeat.setText(second+getString(R.string.kSecondSentAgain));
			// A tick at 10 seconds displays 9 instead.
			if(second == 10){
				txt_verify_repeat.setText(9+getString(R.string.kSecondSentAgain));
			}
			Log.i("PDA", (millisUntilFinished / 1000) + "");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		SMSSDK.unregisterEventHandler(eventHandler);
		// Cancelling stops onTick and onFinish from touching the views after destruction.
		mc.cancel();
	}

	/**
	 * EventBus delivers Integer events posted to the default bus here on the main thread after
	 * registration in onCreate; the body ignores them.
	 */
	public void onEventMainThread(Integer event){
	}

}
