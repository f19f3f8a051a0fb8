/*
 * Drives account registration by phone number or email: the user requests a verification code,
 * enters a password twice and submits. Submission runs checkVerifiedCode and the server register
 * call on a background thread, which posts an Integer result over EventBus. onEventMainThread
 * receives that result on the UI thread, dismisses the wait dialog, and then either posts a
 * RegisterSucc and finishes or shows a message. The fields account, pwd, verifyCode,
 * emailGetVerifyCode and isEmailUser carry state between the click handlers and that thread. Email
 * users must request a code before submitting, because the check compares the typed code against
 * the stored one.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolUtil;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.ValidateUtil;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 注册UI界面
 * 
 */
public class RegisterActivity extends Activity implements View.OnClickListener,Handler.Callback{
	private ImageButton btn_title_left ;				//返回按钮
	private Button btn_title_right ;
	private TextView tv_top_title ;						//标题
	
	
	private TextView tv_region_modify ;					//无手机注册提示
	private EditText et_user_name ;						//用户名
	private EditText et_verify ;						//验证码
	private EditText et_password ;						//密码
	private EditText et_password_confirm ;				//确认密码
	private Button bto_regist ;							//注册按钮
	
	/**
	 * Counts down the resend delay, and its ticks write to tv_reg_reget while btn_send_code is
	 * hidden.
	 */
	private MyCount mc ;								//读秒类，
	private TextView btn_send_code ;					//显示读取文本
	/**
	 * Shown in place of btn_send_code while the countdown runs; the two swap visibility back in
	 * MyCount.onFinish.
	 */
	private TextView tv_reg_reget ;
	private DialogUtil mPdWait ;						//等待进度条类

	public static final int REGION_SELECT = 1 ;
	
	/**
	 * Set only by tapping tv_region_modify and never reset here; it chooses email or phone
	 * validation, code delivery and code checking.
	 */
	private boolean isEmailUser = false ;				//非手机注册用户
	/**
	 * Kept so that register can refuse to start a second attempt while one is still running.
	 */
	private Thread registerThread = null;
	
	private Handler mHandler = new Handler();
	/**
	 * Filled by the email code request and compared with the typed code in checkVerifiedCode; it
	 * stays null until a code is requested.
	 */
	private String emailGetVerifyCode ;					//邮箱获取验证码
	private int registerResult = -1;					//注册结果
	
	private String account ;							//注册用户名
	private String pwd ;								//用户密码
	private String verifyCode ;							//验证码
	/**
	 * Posted instead of a server result when the code check fails, so it shares the Integer event
	 * space with ResultCollections.Register values and gets its own case.
	 */
	public final static int VERIFY_ERR =100;
	private EventHandler eventHandler;

	/**
	 * Posted on EventBus after a successful registration to hand the new credentials to any
	 * subscriber; autoSave defaults to true.
	 */
	public static class RegisterSucc{
		public String user;
		public String pwd;
		public boolean autoSave = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);

		initView();
		
		// Registration must come before any background post, or the Integer result would have no
		// receiver here; onDestroy undoes it.
		EventBus.getDefault().register(this);
		mPdWait = new DialogUtil(this);
		
		initSDK();

	}
	
	
	/**
	 * 初始化UI界面
	 */
	private void initView(){
		tv_top_title = (TextView) findViewById(R.id.textview_title);				//标题
		tv_top_title.setText(getString(R.string.kAccountRegister));
		
		btn_title_left = (ImageButton) findViewById(R.id.button_back);				//返回键
		btn_title_left.setOnClickListener(this);

		btn_send_code = (TextView) findViewById(R.id.btn_reg_reget);				//发送到验证按钮
		btn_send_code.setOnClickListener(this);
		
		bto_regist = (Button) findViewById(R.id.bto_regist);				//注册按钮
		bto_regist.setOnClickListener(this);
		
		tv_region_modify = (TextView) findViewById(R.id.tv_region_modify);			//手机号不能注册提示
		tv_region_modify.setOnClickListener(this);
		
		et_user_name = (EditText) findViewById(R.id.et_user_name);				//用户名
		et_verify = (EditText) findViewById(R.id.et_verify);					//验证码
		et_password = (EditText) findViewById(R.id.et_password);				//密码
		et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);//确认密码
		
		// Sixty seconds in one-second ticks.
		mc = new MyCount(60000, 1000);
		tv_reg_reget = (TextView) findViewById(R.id.tv_reg_reget);
	}

	private void initSDK()
	{
		SMSSDK.initSDK(this, MonitorApp.APPKEY, MonitorApp.APPSECRET);
		// Created on the UI thread with this activity as its Callback, so SMS SDK events are
		// re-posted as Messages to that thread's queue.
		final Handler handler = new Handler(this);
		eventHandler = new EventHandler()
		{
			public void afterEvent(int event, int result, Object data)
			{
				// arg1 holds the event kind, arg2 its result and obj its payload, as received from
				// the SDK.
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
	public boolean handleMessage(Message msg)
	{
		// Returning false lets the Handler fall back to its own handleMessage, so the forwarded
		// SMS events trigger no action in this activity.
		return false; 
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:		//返回按钮
			finish();																				
			break;
		case R.id.tv_region_modify:	//邮箱用户
			// Switches to email registration; the hint changes and the typed value is cleared so a
			// phone number is not taken as an email.
			isEmailUser = true;
			tv_region_modify.setText(getString(R.string.kPhoneNoRegister));
			et_user_name.setText("");
			et_user_name.setHint(getString(R.string.kEmailAddress));
			break;
		case R.id.btn_reg_reget:	//获取验证码
			account = et_user_name.getText().toString();
			if(!isEmailUser){
				if(!ValidateUtil.isMobileNO(account)){
					Toast.makeText(this, getString(R.string.kInputValidPhoneNo), Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				if(!ValidateUtil.isEmail(account)){
					Toast.makeText(this, getString(R.string.kInputValidEmail), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The countdown starts and the send button is hidden before the request is made, so
			// further taps cannot request again until MyCount.onFinish shows it.
			btn_send_code.setText(getString(R.string.kSentAgain));
			mc.start(); // 倒计时开始
			tv_reg_reget.setVisibility(View.VISIBLE);
			btn_send_code.setVisibility(View.GONE);
			if(!isEmailUser){				
				// The code is sent by SMS through the SDK with the fixed zone "86";
				// checkVerifiedCode later checks it with the same zone.
				SMSSDK.getVerificationCode("86", account, null); // 获取验证码
			}else{
				StringBuilder inputBuilder = new StringBuilder();
				// Synchronous request; on return inputBuilder holds the code the server issued,
				// which is kept for checkVerifiedCode.
				int result = ProtocolInteractive.getInstance().getValidateCode(account, MonitorApp.getLanguage(), inputBuilder);
				if(result == ResultCollections.GetValidateCode.SUCCESS){
				}else {
					// A result of -1 is shown with the first entry of register_result; any other
					// failure code indexes that array directly, e.g. 3 shows results[3].
					if(result == -1){
						result = 0;
					}
					String[] results = getResources().getStringArray(R.array.register_result);
					String message = results[result];
					Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				// Stored whether or not the request succeeded.
				emailGetVerifyCode = inputBuilder.toString();
			}
			break;
		case R.id.bto_regist:		//注册按钮
			validInputTryRegist();
			break;
		default:
			break;
		}
	}
	
	
	private void validInputTryRegist(){
		String pwdfirst = et_password.getText().toString().trim();		
		// Length after trimming must be 6 to 12: "abc12" (5) is rejected and "abc123" (6) passes.
		if(pwdfirst.length()>5&&pwdfirst.length()<13){					//密码为6-12位有效
			String pwdconfirm = et_password_confirm.getText().toString().trim();
			if(!pwdconfirm.equals(pwdfirst)){
				Toast.makeText(getApplicationContext(), getString(R.string.kErrorApplicationPasswordNotMatch),Toast.LENGTH_SHORT).show();
				return;
			}
			// Re-read at submit time; the values saved here are the ones the background thread
			// uses.
			account = et_user_name.getText().toString();
			pwd =	pwdfirst;								//保存用户密码	
			verifyCode = et_verify.getText().toString();	//保存验证码
			register();									//注册				
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.kSP7PasswordLengthLimit),Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	private boolean checkVerifiedCode()
	{
		boolean returnSucc =false;
		// Email codes are checked locally against the one saved when requested; equals returns
		// false while none was saved.
		if (isEmailUser )
		{
			LogUtil.v(MonitorApp.tag, "check email verify code");
			if(verifyCode.equals(emailGetVerifyCode)){
				returnSucc = true;
			}
		}
		else 
		{
			String url = "https://api.sms.mob.com/sms/verify";
			// Phone codes are checked remotely: the form body carries the app key, phone, zone and
			// typed code.
			String verify = "appkey="+MonitorApp.APPKEY+"&phone="+account+"&zone=86&code="+verifyCode;
			String result = ProtocolUtil.requestData(url,verify);
			String ver = "{\"status\":200}";
			// Success requires the response to contain that exact substring, so any other status
			// or differently spaced JSON counts as failure.
			returnSucc = result.contains(ver);
			LogUtil.v(MonitorApp.tag, "result = " + result+" return "+returnSucc);
		}
		return returnSucc;
	}
	
	/**
	 * 此方法开启一个线程进行注册
	 */
	private void register(){
		// A click while a registration is still running does nothing and shows no new dialog.
		if (this.registerThread == null || !this.registerThread.isAlive()) {
			LogUtil.v(MonitorApp.tag, "begin to register");
			this.registerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on this worker thread, so checkVerifiedCode's HTTP request and the
					// register call stay off the UI thread.
					if(checkVerifiedCode()){
						BeanCollections.RegisterBean registerBean = new BeanCollections.RegisterBean();
						registerBean.plang = MonitorApp.getLanguage();
						registerBean.ua = account;
						registerBean.up = pwd;
						// The token is the account joined with the device IMEI.
						registerBean.token = registerBean.ua+MonitorApp.getIMEI();
						registerBean.ptype = MonitorApp.getPhoneType();
						int result = ProtocolInteractive.getInstance().register(registerBean);
						// The int is boxed to Integer, the type onEventMainThread subscribes to.
						EventBus.getDefault().post(result);
						LogUtil.v(MonitorApp.tag, "result="+result);
					}else{
						EventBus.getDefault().post(VERIFY_ERR);
					}
					
				}
			});
			registerThread.start();
			// Dismissed when onEventMainThread receives the posted result.
			mPdWait.showDialog();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unsubscribes from EventBus and the SMS SDK and cancels the countdown so that no callback
		// reaches the destroyed views.
		EventBus.getDefault().unregister(this);
		SMSSDK.unregisterEventHandler(eventHandler);
		mc.cancel();
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(Integer result){
		mPdWait.dismiss();

		// Results other than success and VERIFY_ERR are looked up in register_result, with -1
		// mapped to index 0.
		switch(result){
		case ResultCollections.Register.SUCCESS:
		{
			// account and pwd are the values saved by validInputTryRegist before the thread
			// started.
			RegisterSucc rs = new RegisterSucc();
			rs.user = account ;
			rs.pwd = pwd ;
			EventBus.getDefault().post(rs) ;
			finish();
			break;
		}
		case VERIFY_ERR:
		{
			MonitorApp.showMessage(getResources().getString(R.string.kVerifyCodeError));
			break;
		}
		default:
			if (result == -1)
			{
				result = 0;
			}
			String[] results = getResources().getStringArray(R.array.register_result);
			String message = results[result];
			MonitorApp.showMessage(message);
			break;
		}
	}
	
	class MyCount extends CountDownTimer{
		/**
		 * 构造方法
		 * @param millisInFuture		读秒时长
		 * @param countDownInterval		读秒步长
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		/**
		 * 读秒过程
		 * @param millisUntilFinished	读秒时长
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, truncated: 59400 ms shows 59.
			long second = millisUntilFinished/1000;
			tv_reg_reget.setText(second+getString(R.string.kSecondSentAgain));
			// When the computed value is 10 the label shows 9 instead, so 10 is never displayed.
			if(second==10)
				tv_reg_reget.setText(9+getString(R.string.kSecondSentAgain));
			Log.i("PDA", (millisUntilFinished/1000)+ "");
		}
		
		/**
		 * 读秒结束
		 */
		@Override
		public void onFinish() {
			// The countdown is over, so the label is hidden and the send button shown again to
			// allow a new code request.
			tv_reg_reget.setVisibility(View.GONE);
			btn_send_code.setVisibility(View.VISIBLE);
		}
	}

}
