/*
 * Login screen for the cloud account. It validates the typed account and password and runs the
 * protocol login on a background thread. On success it stores the credentials in the "Settings"
 * preferences, sets MonitorApp.loginInstance, switches MainActivity to live view and starts the
 * push service. The result reaches the UI through mHandler and is shown as a toast chosen from the
 * login_result string array by result code. An EventBus RegisterSucc event offers to log in
 * straight away with the newly registered account.
 */
package com.jaldezo.monitor.fragment;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.GetPwdActivity;
import com.jaldezo.monitor.activity.RegisterActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.PushService;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.pagerdraggrid.example.Child;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.ValidateUtil;
import com.jaldezo.monitor.util.DialogUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FragmentCloud extends FragmentWithListener implements View.OnClickListener {
	EditText ce_ezviz_login_account;//帐号
	EditText ce_ezviz_login_pwd;//密码
	ImageView iv_ezviz_login_auto;//自动登陆icon
	Button btn_ezviz_login_login;//登陆按钮
	LinearLayout ll_ezviz_login_reg;//立即注册
	TextView tv_ezviz_login_forget;//忘记密码	
	
	/**
	 * Mirrors the "autoSave" preference; toggled by the checkbox icon and forced to true when a
	 * login starts from a registration event.
	 */
	private boolean autoSave;
    /**
     * Kept so that login can refuse to start a second attempt while one is still running.
     */
    private Thread loginThread=null; 
    private Thread RegisterThread=null;
    private DialogUtil mPdWait;   
    /**
     * Created with the fragment, so it normally binds to the main looper and posted runnables
     * touch views on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Written by the login thread and read in the posted runnable; -1 means no result and is
     * displayed using entry 0 of login_result.
     */
    private int loginResult=-1;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login,
                container, false);
        ce_ezviz_login_account =(EditText) rootView.findViewById(R.id.ce_ezviz_login_account);
        ce_ezviz_login_pwd = (EditText) rootView.findViewById(R.id.ce_ezviz_login_pwd);
        iv_ezviz_login_auto = (ImageView) rootView.findViewById(R.id.iv_ezviz_login_auto);
        btn_ezviz_login_login = (Button) rootView.findViewById(R.id.btn_ezviz_login_login);
        ll_ezviz_login_reg = (LinearLayout) rootView.findViewById(R.id.ll_ezviz_login_reg);
        tv_ezviz_login_forget = (TextView) rootView.findViewById(R.id.tv_ezviz_login_forget);
        
        iv_ezviz_login_auto.setOnClickListener(this);//自动登陆
        btn_ezviz_login_login.setOnClickListener(this);//登陆
        ll_ezviz_login_reg.setOnClickListener(this);//立即注册
        tv_ezviz_login_forget.setOnClickListener(this);//忘记密码
        
        autoSave = AppPreferences.getPreferences(getActivity(), "Settings").getBooleanPreferences("autoSave", false);
      
    	// With autoSave on, the saved user and password are prefilled; either may be the empty
    	// default if nothing was stored.
    	if(autoSave){
    		iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox_sel);  
    		String savedName= AppPreferences.getPreferences(getActivity(), "Settings").getStringPreferences("user", "");
    		String savedPwd= AppPreferences.getPreferences(getActivity(), "Settings").getStringPreferences("pwd", "");
            ce_ezviz_login_account.setText(savedName);
            ce_ezviz_login_pwd.setText(savedPwd);
    	}else{
    		iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox);  
    	}
    	
    	mPdWait=new DialogUtil(getActivity());
        EventBus.getDefault().register(this);
        return rootView;
    }
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		mPdWait.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_ezviz_login_reg://立即注册		    
			 intent = new Intent(getActivity(),RegisterActivity.class);  
			 startActivity(intent);
			break;
		case R.id.iv_ezviz_login_auto://自动登陆
			if(autoSave){
				iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox);
			}else{
				iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox_sel);
			}
			autoSave =!autoSave;
			// Each toggle is persisted at once, independent of whether a login later succeeds.
			AppPreferences.getPreferences(getActivity(), "Settings").saveBooleanPreferences("autoSave", autoSave);
			break;
		case R.id.tv_ezviz_login_forget://忘记密码
			startActivity(new Intent(getActivity(), GetPwdActivity.class));
			break;
		case R.id.btn_ezviz_login_login://登陆
			validInputTryLogin();			
			break;
		default:
			break;
		}
	}

	private void validInputTryLogin() {
		String account = ce_ezviz_login_account.getText().toString().trim();
		// An empty account stops here, before the format check; a non-empty one must pass
		// ValidateUtil as either a mobile number or an email.
		if(account == null || account.length() < 1){
			Toast.makeText(getActivity(), getString(R.string.kInputPhoneNoOrEmail), Toast.LENGTH_SHORT).show();
			return ;
		}
		if(! ValidateUtil.isMobileNO(account) && ! ValidateUtil.isEmail(account)) {
			Toast.makeText(getActivity(), getString(R.string.kAccountFormatError), Toast.LENGTH_SHORT).show();
			return ;
		}		
		String password = ce_ezviz_login_pwd.getText().toString().trim();
		// The trimmed password must be 6 to 12 characters: a 5-character or a 13-character
		// password both get the length toast and no login.
		if(password == null || password.length() < 6 || password.length() >12){
			Toast.makeText(getActivity(), getString(R.string.kSP7PasswordLengthLimit), Toast.LENGTH_SHORT).show();
			return ;
		} 	
		// autoSave is passed as the remember-password flag, which decides whether the password is
		// stored after success.
		login(account, password, autoSave);			
	}
	
	//实时显示注册帐户
	public void onEventMainThread(RegisterActivity.RegisterSucc result)
	{
		String loginMessage;
		// The wording depends only on whether an account is already logged in.
		if (MonitorApp.loginInstance == null)
		{			
			loginMessage = getString(R.string.kRegisterSucc_LoginNow);
		}
		else
		{
			loginMessage = getString(R.string.kRegisterSucc_LoginNow_WithNewAccount);
		}
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.app_name))
		.setIcon(android.R.drawable.ic_lock_power_off)
		.setMessage(loginMessage)
		.setPositiveButton(getString(R.string.kConfirm),new DialogInterface.OnClickListener() {		
			
			@Override
			public void onClick(DialogInterface dialog, int which) {											
				// The fields are filled before calling login because the login thread builds its
				// request from the EditText contents, not from the user and pwd parameters.
				ce_ezviz_login_account.setText(result.user);
				ce_ezviz_login_pwd.setText(result.pwd);	
				iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox_sel);  	
				autoSave=true;
				login(result.user,result.pwd,result.autoSave);
			}
		}).setNegativeButton(getString(R.string.kCancel),new DialogInterface.OnClickListener() {		
			
			@Override
			public void onClick(DialogInterface dialog, int which) {		
				
			}
		}).show();
		
	}
	
	private boolean  login(final String user,final String password,final boolean remPassword){		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);  
		//隐藏软键盘  
        View view=getActivity().getCurrentFocus();
        if(view !=null){
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
        }		
		//没有用户名密码 直接错误弹框 
		String userName = ce_ezviz_login_account.getText().toString();
		String pwd =  ce_ezviz_login_pwd.getText().toString();
		// Checks the raw, untrimmed field text, so a whitespace-only entry passes here even though
		// validInputTryLogin would reject it.
		if(userName == null || userName.length() == 0 || pwd == null || pwd.length() == 0){
			invalidUserPwdWarning();
			return false;
		}
		//重复登录 
		if(loginThread!=null&& loginThread.isAlive())
			return false;
	//后台线程登录
	loginThread=new Thread(){
		public void run(){	
			//生成时间戳
			Date   date   =   new   Date();   
		    SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd-HH:mm:ss"); 
		    String timestamp=formatter.format(date); 
		    //登录token
		    BeanCollections.LoginBean bean=new BeanCollections.LoginBean();
			bean.plang=MonitorApp.getLanguage();
			bean.ua=ce_ezviz_login_account.getText().toString();
			bean.up=ce_ezviz_login_pwd.getText().toString();
			// token is the account text followed by the device IMEI, and stoken below is the
			// account followed by the local time in yyyy-MM-dd-HH:mm:ss form.
			bean.token=bean.ua+MonitorApp.getIMEI();
			bean.ptype=MonitorApp.getPhoneType();
			bean.stoken=bean.ua+timestamp;
			bean.ugps="39.123001,116.000312";
			bean.flag="1";
			loginResult=ProtocolInteractive.getInstance().login(bean);
			//已经登录 先退出再重新登录
			if(loginResult == ResultCollections.Login.REPEAT_LOGIN){
				Log.v(MonitorApp.tag, "has login ,exit and relogin");
				
				ProtocolInteractive.getInstance().exit(ce_ezviz_login_account.getText().toString());
				loginResult=ProtocolInteractive.getInstance().login(bean);				
			}
			// Cleared on the worker thread before the result is handled, so after any failed
			// attempt loginInstance stays null until a later success sets it.
			MonitorApp.loginInstance = null;	//登录结果确认前，清空登陆对象
			
	   		mHandler.post(new Runnable() {
	   			@Override
				public void run() {
					// If the fragment was detached meanwhile, everything is skipped, including
					// dismissing the wait dialog and the toast.
					if(!isAdded()) return;	//已离开登录页面
					switch(loginResult)
					{
						case ResultCollections.Login.SUCCESS:
						case ResultCollections.Login.SUCCESS_DIFF_TOKEN:
							//保存账号密码 
							AppPreferences.getPreferences(getActivity(), "Settings").saveStringPreferences("user", ce_ezviz_login_account.getText().toString());
					        // The password is stored only when remPassword is true, otherwise an
					        // empty string; the autoSave field, not remPassword, is saved as the
					        // flag.
					        AppPreferences.getPreferences(getActivity(), "Settings").saveStringPreferences("pwd",  remPassword ? ce_ezviz_login_pwd.getText().toString() : "");
					        AppPreferences.getPreferences(getActivity(), "Settings").saveBooleanPreferences("autoSave", autoSave);
					        
							MonitorApp.loginInstance = bean;
												
							 //发消息到主activity 切换
							MainActivity parentActivity=(MainActivity) FragmentCloud.this.getActivity();
				 			parentActivity.switchLiveShow();					 			
							
				 			//注册推送 				
							PushService.getInstance().actionStart(MonitorApp.getContext());
							
							//延迟一秒发通知 再启动设备
						    new Thread(){				    	
						    	public void run(){
						    		SystemClock.sleep(1000);
						    		final ArrayList<Child> selectedChildren=new ArrayList<Child>();
						    		EventBus.getDefault().post(selectedChildren);								    			 
						    	};
						    }.start();
							
							break;
					}
					//取消等待对话框
					mPdWait.dismiss(); 
					//并显示登录返回状态
					if(loginResult ==-1)
						loginResult=0;
	                String msg = getResources().getStringArray(R.array.login_result)[loginResult];   		     	  
	                Toast toast =Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
	                toast.setGravity(Gravity.CENTER, 0, 0);
	                toast.show();   
				}
	   		});	 		
		}
	};// run()结束
		// The wait dialog is shown after the thread starts and is dismissed only inside the posted
		// result runnable or in onDestroyView.
		loginThread.start();
		mPdWait.showDialog(); 
        return true;
	}
	
	private void invalidUserPwdWarning() {
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.kPrompt))
		.setIcon(android.R.drawable.ic_lock_power_off)
		.setMessage(getString(R.string.kUserPwdIsNull))
		.setPositiveButton(getString(R.string.kConfirm),new DialogInterface.OnClickListener() {		
			
			@Override
			public void onClick(DialogInterface dialog, int which) {			

			}
		})
		.show();
		
	}
	
}
