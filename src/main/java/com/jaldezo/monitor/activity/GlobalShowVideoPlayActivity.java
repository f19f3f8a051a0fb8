/*
 * Plays a live video stream from one shared device passed in the "global" intent extra, and lets
 * the user capture a frame, record to an .mp4 file or add the device to their favorites. onCreate
 * and onConfigurationChanged load a layout for the current orientation, put the single AView into
 * its video_container, and size it to the screen width and a height set by heightDivisor. play()
 * connects a GlnkDataSource to a GlnkPlayer that draws through an AViewRenderer into that view.
 * The renderer's size callback and the window rect feed initMatrix, which maps video pixels onto
 * the window. Data-source callbacks close the wait dialog once the connection succeeds or drops.
 */
package com.jaldezo.monitor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections.FavoriteDeviceBean;
import com.jaldezo.monitor.interactive.BeanCollections.GlobalShowBean;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.BitmapUtil;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ViewUtil;

import glnk.client.GlnkClient;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class GlobalShowVideoPlayActivity extends BaseActivity
		implements VideoRenderer.OnVideoSizeChangedListener, View.OnClickListener, GlnkDataSourceListener {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Screen height is divided by this to get the video window height: 2 in portrait (half the
	 * screen), 1 in landscape (full screen); changeLayout sets it.
	 */
	private int heightDivisor = 2;
	@SuppressLint("SimpleDateFormat")
	private DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");

	private StringBuffer infoBuffer = new StringBuffer();

	private ImageButton mBtnBack;
	private TextView mTvTitle;
	private Button mBtnShare;
	private Button mBtnIWannaGo;
	private Button mBtnFavorable;
	private TextView mTvStatus;
	private TextView mTvIntroContent;

	private DialogUtil mPdWait;
	private String mComFrom;
	private Context mContext;
	private GlobalShowBean mGlobalShowItem;
	/**
	 * Always false here, so initMatrix takes the stretch-to-fill branch rather than the
	 * aspect-preserving one.
	 */
	private static boolean KEEP_SCALE = false;

	private CheckBox mCbCollection;
	private CheckBox mCbCapture;
	private CheckBox mCbRecord;

	GlnkPlayer mPlayer = null;

	RelativeLayout video_container;
	AView mVideoView;
	VideoRenderer renderer;
	GlnkDataSource source;

	/**
	 * Holds the background favorite request so that only one runs at a time; onActivityResult
	 * starts a new one only when this is null or finished.
	 */
	private Thread favoriteThread = null;
	private Handler mHandler = new Handler();
	/**
	 * Written on the favorite thread and read in the posted Runnable, where it is used as an index
	 * into the add_favorite_result string array.
	 */
	private int mResult = 0;

	private BluetoothClass.Device playingDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// getExtras() is read without a null check, so the starting intent must carry the "global"
		// extra.
		mGlobalShowItem = (GlobalShowBean) this.getIntent().getExtras().getSerializable("global");

		// Created once and reused across orientation changes; the renderer made in play() keeps
		// drawing into this same view after each layout swap.
		mVideoView = new AView(this);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.landscape_globalshow_video_play);
			landscapeInitUI();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.globalshow_video_play);
			portraitInitUI();
		}
		LogUtil.v(MonitorApp.tag, "onCreate");
		mContext = this;
		mPdWait = new DialogUtil(this);
		// Runs after the InitUI call because the view must already be in the RelativeLayout to
		// have the RelativeLayout.LayoutParams that videoviewLocateTo casts; it also redoes the
		// size with the correct divisor, since InitUI sized the window with the old one.
		changeLayout(getResources().getConfiguration());
		play();
	}

	private void landscapeInitUI() {
		// After setContentView the view is still attached to the container of the previous layout;
		// it must be detached there, or addView below would reject a view that already has a
		// parent.
		if (mVideoView.getParent() != null && video_container != null) {
			video_container.removeView(mVideoView);
		}
		video_container = (RelativeLayout) findViewById(R.id.video_container);
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		viewParams.leftMargin = 1;
		viewParams.topMargin = 0;
		viewParams.rightMargin = 1;
		video_container.addView(mVideoView, viewParams);

		initVideoWindowLayout();

		// Only the three toolbar check boxes exist in the landscape layout, so back, title and the
		// other widgets are bound only in portrait.
		mCbCollection = ViewUtil.getCheckBoxById(this, R.id.cb_collection);
		mCbCollection.setOnClickListener(this);

		mCbCapture = ViewUtil.getCheckBoxById(this, R.id.cb_capture);
		mCbCapture.setOnClickListener(this);

		mCbRecord = ViewUtil.getCheckBoxById(this, R.id.cb_record);
		mCbRecord.setOnClickListener(this);
	}

	/**
	 * Stops and releases the player, then clears the field so a second call does nothing.
	 */
	public void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void portraitInitUI() {
		if (mVideoView.getParent() != null && video_container != null) {
			video_container.removeView(mVideoView);
		}
		video_container = (RelativeLayout) findViewById(R.id.video_container);
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		viewParams.leftMargin = 1;
		viewParams.topMargin = 0;
		viewParams.rightMargin = 1;

		video_container.addView(mVideoView, viewParams);

		initVideoWindowLayout();

		mBtnBack = ViewUtil.getImageButtonById(this, R.id.button_back);
		mBtnBack.setOnClickListener(this);

		mTvTitle = ViewUtil.getTextViewById(this, R.id.textview_title);
		mTvTitle.setText(mGlobalShowItem.devname);

		mCbCollection = ViewUtil.getCheckBoxById(this, R.id.cb_collection);
		mCbCollection.setOnClickListener(this);

		mCbCapture = ViewUtil.getCheckBoxById(this, R.id.cb_capture);
		mCbCapture.setOnClickListener(this);

		mCbRecord = ViewUtil.getCheckBoxById(this, R.id.cb_record);
		mCbRecord.setOnClickListener(this);
	}

	private Rect rect = new Rect();

	/**
	 * Fills the shared rect that initMatrix later reads. Example: on a 1080x1920 portrait screen
	 * with divisor 2, rect is 1080x960 and the view is sized to match.
	 */
	private void initVideoWindowLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		rect.left = 0;
		rect.top = 0;
		rect.right = dm.widthPixels;
		rect.bottom = dm.heightPixels / heightDivisor;
		setVideowindowLayoutParams(rect);
	}

	private void setVideowindowLayoutParams(Rect r) {
		videoviewLocateTo(r.right, r.bottom);
	}

	/**
	 * Only width and height matter here; margins are reset to 0, which overrides the 1-pixel side
	 * margins set when the view was added.
	 */
	private void videoviewLocateTo(int width, int height) {
		RelativeLayout.LayoutParams params = null;
		params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
		params.leftMargin = 0;
		params.topMargin = 0;
		params.width = width;
		params.height = height;
		mVideoView.setLayoutParams(params);
		LogUtil.v(MonitorApp.tag, "rect width = " + width + " height = " + height);
	}

	private boolean play() {
		mPdWait.showDialog();
		renderer = new AViewRenderer(this, mVideoView);
		source = new GlnkDataSource(GlnkClient.getInstance());

		if (mGlobalShowItem.gidtype.equals("1")) {
			source.setMetaData(mGlobalShowItem.devno, mGlobalShowItem.devuser, mGlobalShowItem.devpwd, 0, 65536, 2);
		} else {
			String[] ipport = mGlobalShowItem.devno.split(":");
			if (ipport != null && ipport.length == 2) {
				source.setMetaData2(ipport[0], Integer.parseInt(ipport[1]), mGlobalShowItem.devuser,
						mGlobalShowItem.devpwd, 0, 65536, 2);
			}
		}
		source.setGlnkDataSourceListener(this);

		renderer.setOnVideoSizeChangedListener(this);

		// The wait dialog shown above stays up until onConnected or onDisconnected dismisses it.
		mPlayer = new GlnkPlayer();
		mPlayer.prepare();
		mPlayer.setDataSource(source);
		mPlayer.setDisplay(renderer);
		mPlayer.start();

		return true;
	}

	private void doRecord(CheckBox v, boolean isChecked) {
		// If nothing is playing, the box is unchecked again so it never shows a recording that was
		// not started.
		if (mPlayer.isPlaying()) {
			if (isChecked) {
				File dir = new File(MonitorApp.LOCAL_MEDIA_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Each recording gets a new name, the device number plus the current time in
				// milliseconds, so earlier files are not overwritten.
				String filename = MonitorApp.LOCAL_MEDIA_PATH + "/" + mGlobalShowItem.devno + "-"
						+ System.currentTimeMillis() + ".mp4";
				LogUtil.v(MonitorApp.tag, "create file " + filename + " success");
				((GlnkDataSource) mPlayer.getDataSource()).startRecordVideo(2, filename);
				showMessage(getString(R.string.kStartRecord));
			} else {
				GlnkDataSource source = (GlnkDataSource) mPlayer.getDataSource();
				source.stopRecordVideo();
				showMessage(getString(R.string.kStopRecord));
			}
		} else {
			v.setChecked(false);
		}
	}

	private void doCapture(CheckBox v, boolean isChecked) {
		if (mPlayer.isPlaying()) {
			if (isChecked) {
				// getFrame may return null, for example before any frame has arrived; then nothing
				// is saved and no message is shown.
				Bitmap bitmap = mPlayer.getFrame();
				if (bitmap != null) {
					File dir = new File(MonitorApp.LOCAL_MEDIA_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String filename = MonitorApp.LOCAL_MEDIA_PATH + "/" + mGlobalShowItem.devno + "-"
							+ System.currentTimeMillis() + ".jpg";
					LogUtil.v(MonitorApp.tag, "create file " + filename);
					// The bitmap is recycled only after saveBitmap returns, because it is not used
					// after that.
					BitmapUtil.saveBitmap(bitmap, filename);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					showMessage(getString(R.string.kCaptureSuccess));
				}
				// With isChecked true this sets the box back to unchecked, so capture works as a
				// one-shot button, not a toggle.
				v.setChecked(!isChecked ? true : false);
			}
		} else {
			v.setChecked(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.v(MonitorApp.tag, "result =" + resultCode + " resultCode =" + resultCode);
		// Only the result code is checked, so any RESULT_OK from any request adds a favorite using
		// the "name" extra from FavoriteNameActivity.
		switch (resultCode) {
		case Activity.RESULT_OK:
			final String name = data.getStringExtra("name");
			if (favoriteThread == null || !favoriteThread.isAlive()) {
				favoriteThread = new Thread(new Runnable() {
					@Override
					public void run() {
						FavoriteDeviceBean fav = new FavoriteDeviceBean();
						fav.cname = name;
						fav.devno = mGlobalShowItem.devno;
						fav.rid = mGlobalShowItem.rid;
						fav.dtype = mGlobalShowItem.typeid;
						fav.chaname = mGlobalShowItem.chaname;
						fav.chano = mGlobalShowItem.chano;
						String ua = MonitorApp.loginInstance.ua;
						mResult = ProtocolInteractive.getInstance().favoriteDevice(ua, fav);
						// The network call runs on the worker thread; the message is posted to
						// mHandler, created with the activity, so it shows on that thread's
						// looper.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// SOCKET_EXCEPTION is mapped to index 0 so it selects the first
								// message in the result array.
								if (mResult == ResultCollections.FavoriteDevice.SOCKET_EXCEPTION) {
									mResult = 0;
								}
								String msg = getResources().getStringArray(R.array.add_favorite_result)[mResult];
								MonitorApp.showMessage(msg);
							}
						});
					}
				});
				favoriteThread.start();

			}
			break;
		default:
			break;
		}
	}

	private void doCollection(CheckBox v) {
		if (MonitorApp.loginInstance == null) {
			Toast.makeText(mContext, getResources().getString(R.string.no_login), Toast.LENGTH_SHORT).show();
			mCbCollection.setChecked(false);
		} else {
			boolean isChecked = v.isChecked();
			// Checking the box opens FavoriteNameActivity to edit the name; the favorite is only
			// sent once that screen returns RESULT_OK.
			if (isChecked) {
				// 添加收藏，调用Favorite页面
				Intent intent = new Intent();
				intent.putExtra("name", mGlobalShowItem.devname);
				intent.setClass(this, FavoriteNameActivity.class);
				startActivityForResult(intent, 0);
			}
			// Undoes the click's change: checked becomes unchecked and unchecked becomes checked
			// again, so the box's state does not follow the user's clicks.
			v.setChecked(!isChecked ? true : false);
		}
	}

	private void initData() {

	}

	/**
	 * Orientations other than landscape and portrait leave heightDivisor unchanged and only
	 * refresh the window size.
	 */
	private void changeLayout(Configuration myConfiguration) {
		if (myConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			heightDivisor = 1;
		} else if (myConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			heightDivisor = 2;
		}
		initVideoWindowLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Throws if mPlayer is null, for example after stop().
		mPlayer.stop();
		mPlayer.release();
		super.onDestroy();
	}

	public void showWindow() {

	}

	public void hideWindow() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.v(MonitorApp.tag, "GlobalShowActivity");
		// The new layout brings new widget instances, so the InitUI methods bind them again and
		// move the same video view across.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.landscape_globalshow_video_play);
			landscapeInitUI();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.globalshow_video_play);
			portraitInitUI();
		}

		changeLayout(newConfig);
		// matrix stays null until the first onVideoSizeChanged, so there is nothing to rescale
		// before the stream's size is known.
		if (matrix != null) {
			initMatrix(matrix, videoWidth, videoHeight);
		}
	}

	private void onBackToFore() {

	}

	private void showMessage(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private Matrix matrix;

	private int videoWidth = 0;
	private int videoHeight = 0;

	@Override
	public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
		initMatrix(((AViewRenderer) renderer).getMatrix(), width, height);
		LogUtil.v(MonitorApp.tag, "width = " + width + " height = " + height);
		videoWidth = width;
		videoHeight = height;
		matrix = ((AViewRenderer) renderer).getMatrix();
	}

	/**
	 * Resets the matrix and maps video pixels into rect. Stretch example: video 1280x720 in a
	 * 1080x960 window scales x by 0.84375 and y by about 1.333. In the aspect branch, the same
	 * video overflows the width by 200 but the height by -240, so it scales by 1080/1280 = 0.84375
	 * to 1080x607.5 and shifts down (960-607.5)/2 = 176.25.
	 */
	private void initMatrix(Matrix matrix, int videoWidth, int videoHeight) {
		matrix.reset();
		int winWidth = rect.right;
		int winHeight = rect.bottom;
		if (KEEP_SCALE) {
			// A video that fits inside the window is not scaled, only centered.
			if (videoWidth <= winWidth && videoHeight <= winHeight) {
				float translateX = (winWidth - videoWidth) / 2.0f;
				float translateY = (winHeight - videoHeight) / 2.0f;
				matrix.postTranslate(translateX, translateY);
			} else {
				// The side that overflows more (in pixels) decides the single scale factor; the
				// other axis is then centered.
				if ((videoWidth - winWidth) > (videoHeight - winHeight)) {
					float ratio = winWidth / (videoWidth * 1.0f);
					matrix.postScale(ratio, ratio);
					float translateY = (winHeight - videoHeight * ratio) / 2.0f;
					matrix.postTranslate(0, translateY);
				} else {
					float ratio = winHeight / (videoHeight * 1.0f);
					matrix.postScale(ratio, ratio);
					float translateX = (winWidth - videoWidth * ratio) / 2.0f;
					matrix.postTranslate(translateX, 0);
				}
			}
		} else {
			float ratioX = winWidth / (videoWidth * 1.0f);
			float ratioY = winHeight / (videoHeight * 1.0f);
			matrix.postScale(ratioX, ratioY);
			matrix.postTranslate(0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// For the two check boxes the state passed on has already been flipped by this click.
		int id = v.getId();
		switch (id) {
		case R.id.button_back:
			onBackToFore();
			GlobalShowVideoPlayActivity.this.finish();
			break;
		case R.id.cb_collection:
			doCollection((CheckBox) v);
			break;
		case R.id.cb_capture:
			CheckBox cb = (CheckBox) v;
			doCapture(cb, cb.isChecked());
			break;
		case R.id.cb_record:
			cb = (CheckBox) v;
			doRecord(cb, cb.isChecked());
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnecting() {

	}

	@Override
	public void onConnected(int usrdata, String extend, int extendlen) {
		mPdWait.dismiss();
	}

	@Override
	public void onAuthorized(int error) {

	}

	@Override
	public void onDisconnected(int reason) {
		// Closes the wait dialog and shows a long toast, whatever the reason code.
		mPdWait.dismiss();
		Toast toast = Toast.makeText(mContext, "Connect server failed", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onIOCtrl(int type, byte[] msg) {

	}

	@Override
	public void onIOCtrlByManu(byte[] msg) {

	}

	@Override
	public void onModeChanged(int mode, String ipaddr, int port) {

	}

	@Override
	public void onReConnecting() {

	}

	@Override
	public void onRemoteFileResp(int status, int msg_type, int data_len) {

	}

	@Override
	public void onTalkingResp(int result) {

	}

	@Override
	public void onRemoteFileEOF() {

	}

	@Override
	public void onDataRate(int datarate) {

	}
}
