/*
 * Runs the sign-in screen: it checks the typed account and password, then logs in on a worker
 * thread through the ProtocolInteractive singleton. The result is posted back to the main thread
 * through mHandler. There it either saves the credentials to the "Settings" preferences and opens
 * MainActivity at the preview page, or shows a centred toast taken from the login_result string
 * array. On the next launch, initView reads those saved preferences to prefill the form.
 */
package com.jaldezo.monitor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.ValidateUtil;
import com.jaldezo.monitor.util.DialogUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends BaseActivity implements OnClickListener {
	
	public static final int MENU_PWD_BACK = 1;
	public static final int MENU_HELP     = 2;
	public static final int MENU_EXIT     = 3;
	
	private EditText user_name;
	private EditText user_pwd;
	private Button btn_login;
	private Button btn_find_psw;
	private Button btn_login_regist;
	private View   menu_more;
	private Button btn_global_show;

	private ImageView img_more_up;	
	private boolean isShowMenu = false;
	private Context mContext;
	private DialogUtil mPdWait;
	private CheckBox remember_pwd;
	
	/**
	 * Log tag used when a repeat login forces a logout and retry.
	 */
	public String tag = "FreeCamPro";
	/**
	 * Holds the most recent login worker; login() starts a new one only when this is null or has
	 * finished, so taps made while a login is running are ignored.
	 */
	private Thread loginThread = null;
	private Thread RegisterThread = null;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here from
	 * the login thread run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Written by the login thread and read in the runnable it posts; -1 is the starting value and
	 * is shown as index 0 of login_result.
	 */
	private int loginResult = -1;
	private View view_more;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws when the
        // window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无title bar
        setContentView(R.layout.login);
        mContext = this;
        mPdWait = new DialogUtil(this);
        initView();
    }
    @Override
	public void onResume() {
		super.onResume();
		
		// Registering in onResume and unregistering in onPause means EventBus delivers events only
		// while this screen is in the foreground.
		EventBus.getDefault().register(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	public void onEventMainThread(Integer event) {   
		
    }   	
    //初始化view
    private void initView(){
    	user_name = (EditText)findViewById(R.id.user_txt);
		user_pwd = (EditText)findViewById(R.id.pwd_txt);
		
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		
		btn_find_psw = (Button)findViewById(R.id.btn_find_psw);
		btn_find_psw.setOnClickListener(this);
		
		btn_login_regist = (Button)findViewById(R.id.btn_login_regist);
		btn_login_regist.setOnClickListener(this);
		
		btn_global_show = (Button)findViewById(R.id.btn_global_show);
		btn_global_show.setOnClickListener(this);
		
		view_more = findViewById(R.id.view_more);
		
		user_name = (EditText)findViewById(R.id.user_txt);
		user_pwd = (EditText)findViewById(R.id.pwd_txt);
		remember_pwd = (CheckBox)findViewById(R.id.remember_pwd);
		
		// Prefills the account last saved by a successful login, or leaves the field empty if none
		// is stored.
		user_name.setText(AppPreferences.getPreferences(this, "Settings").getStringPreferences("user", ""));
		
		view_more = findViewById(R.id.view_more);
		
		// The saved password is restored only if the checkbox starts checked and the stored name
		// ends with the text now in the field. Since the field was just filled from that same
		// stored name, the name test passes whenever the box is checked.
		if(remember_pwd.isChecked()){
			String userName = AppPreferences.getPreferences(this, "Settings").getStringPreferences("user", "");
			String passWord = AppPreferences.getPreferences(this, "Settings").getStringPreferences("pwd", "");	
			if(userName.endsWith(user_name.getText().toString())){
				user_pwd.setText(passWord);
			}
		}
		
		// view_more clicks reach onClick but fall through to the default case.
		view_more.setOnClickListener(this);

    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_login:
			validInputTryLogin();
			break;
		case R.id.btn_login_regist:
			Intent intent = new Intent(this,RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_find_psw:
			startActivity(new Intent(this,GetPwdActivity.class));
			break;
		// Opens MainActivity at the global page without logging in.
		case R.id.btn_global_show:
			Intent global_intent = new Intent(mContext,MainActivity.class);
			global_intent.putExtra("pos", MainActivity.POS_GLOBAL);
			startActivity(global_intent);
			break;
		default:
			break;
		}
		
	}
    
	/**
	 * validate the input info and try to login
	 * */
    private void validInputTryLogin(){
    	// Trimmed first, so an entry of only spaces counts as empty.
    	String account = user_name.getText().toString().trim();
    	if(account==null || account.length()<1){
    		Toast.makeText(getApplicationContext(), "请输入手机号码或邮箱！", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	// The account must pass either the phone-number check or the email check in ValidateUtil.
    	if(!(ValidateUtil.isMobileNO(account) || ValidateUtil.isEmail(account))){
    		Toast.makeText(getApplicationContext(), "账号格式错误！", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	String password = user_pwd.getText().toString().trim();
    	// The trimmed password must be 6 to 12 characters: "abc12" (5) is rejected and "abc123"
    	// (6) is accepted.
    	if(password==null || password.length()<6 || password.length()>12){
    		Toast.makeText(getApplicationContext(), "请输入有效密码！", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	login(account, password, remember_pwd.isChecked());
    }
    
    /**
     * 登录
     */
    private void login(String account, String password, boolean remPassword) {
    	InputMethodManager imm = (InputMethodManager) LoginActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = LoginActivity.this.getCurrentFocus();

		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
		}
		
    	// Reads the raw field text again, untrimmed, so surrounding spaces stay in what is checked
    	// here and sent in the bean.
    	String user = user_name.getText().toString();
    	String pwd = user_pwd.getText().toString();
    	
    	if (user==null || user.length()==0 || pwd==null || pwd.length()==0) {
    		invalidUserPwdWarning();
    		return;
    	}
    	
    	if (loginThread==null || !loginThread.isAlive()) {//生成并启动线程，执行登录操作
    		loginThread = new Thread(){
    			public void run(){
    				// The formatted time (yyyy-MM-dd-HH:mm:ss) is appended to the account to build
    				// stoken.
    				Date date=new Date();
    				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
    				String currentTime = formatter.format(date);
    				final BeanCollections.LoginBean loginBean = new BeanCollections.LoginBean();
    				loginBean.plang = MonitorApp.getLanguage();
    				loginBean.ua = user_name.getText().toString();
    				loginBean.up = user_pwd.getText().toString();
    				// token is the account text followed by the device IMEI.
    				loginBean.token = loginBean.ua+MonitorApp.getIMEI();
    				loginBean.ptype = MonitorApp.getPhoneType();//手机类型
    				loginBean.stoken = loginBean.ua+currentTime;
    				loginBean.ugps = "39.123001,116.000312";
    				loginBean.flag = "1";
    				// Blocking network call, made off the UI thread by this worker.
    				loginResult = ProtocolInteractive.getInstance().login(loginBean);
    				// On REPEAT_LOGIN the existing session is ended and login is tried exactly
    				// once more; whatever that second call returns is kept.
    				if(loginResult == ResultCollections.Login.REPEAT_LOGIN){
    					Log.v(tag,"has login ,exit and relogin");
    					ProtocolInteractive.getInstance().exit(user_name.getText().toString());
    					loginResult = ProtocolInteractive.getInstance().login(loginBean);
    				}
    				// Cleared before the result is handled, so it holds a bean only after a
    				// successful login sets it below.
    				MonitorApp.loginInstance = null;
    				mHandler.post(new Runnable() {
    					public void run() {
    						
    						switch(loginResult) {
    						// Both success codes take the same path.
    						case ResultCollections.Login.SUCCESS://登录成功
    						case ResultCollections.Login.SUCCESS_DIFF_TOKEN://登录成功
    							//保存用户名和密码
    		        			AppPreferences.getPreferences(LoginActivity.this, "Settings").saveStringPreferences("user", user_name.getText().toString());
    		        			// When "remember" is off, an empty string replaces any stored
    		        			// password, so the next initView has nothing to restore.
    		        			AppPreferences.getPreferences(LoginActivity.this, "Settings").saveStringPreferences("pwd", remPassword ? user_pwd.getText().toString() : "");
    		        			
    		        			boolean isFirst = AppPreferences.getPreferences(LoginActivity.this, "Settings").getBooleanPreferences("isFirst", true);
    		        			if(isFirst){
    		        				AppPreferences.getPreferences(LoginActivity.this, "Settings").saveBooleanPreferences("isFirst", false);
    		        			}
    		        			MonitorApp.loginInstance = loginBean;
    		        			
    		        			// Closes the login screen before opening MainActivity at the
    		        			// preview page, so back does not return here.
    		        			finish();
    							Intent intent = new Intent(mContext, MainActivity.class);
    							intent.putExtra("pos", MainActivity.POS_PREVIEW);
    							startActivity(intent);
    							// This break leaves only the switch, so success also goes on to
    							// dismiss the wait dialog and show result[loginResult].
    							break;
    						}
    						if(mPdWait != null) mPdWait.dismiss();
    						// A result still at -1 would be out of range for the array, so it is
    						// shown as the first message.
    						if(loginResult==-1) loginResult = 0;
    						String[] result = getResources().getStringArray(R.array.login_result);
    						// The result code is used directly as an index into login_result, so
    						// every code returned must fall within that array.
    						Toast toast = Toast.makeText(LoginActivity.this, result[loginResult], Toast.LENGTH_SHORT);
    						toast.setGravity(Gravity.CENTER, 0, 0);  
    						toast.show();
    						
    						
    					}
    				});
    				
    			}
    		}; 
    		loginThread.start();
    		// Shown only when a new thread was started; the posted runnable dismisses it.
    		if(mPdWait != null) mPdWait.showDialog();
    	}
		
	}
    
    private void invalidUserPwdWarning(){
    	// Simple warning dialog; the confirm button just closes it.
    	new AlertDialog.Builder(this).setTitle("提示")
		.setIcon(android.R.drawable.ic_lock_power_off)
		.setMessage("用户名密码不能为空")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
		}).show();
    }

}
