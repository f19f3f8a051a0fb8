/*
 * Plays a local video file given by the "path" intent extra in a CustomVideoView, with play/pause,
 * mute, seek, frame capture and a full-screen toggle. Playback starts by itself in onPrepared,
 * which also sets the prepare flag that gates the play buttons. While playing, handler message 2
 * keeps the seek bar in step with the video. A short tap on the video toggles full screen.
 * onConfigurationChanged lays out the screen for portrait or landscape, and onCreate also calls it
 * once for the starting orientation.
 */
package com.jaldezo.monitor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.ui.component.CustomVideoView;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.BitmapUtil;
import com.jaldezo.monitor.util.ViewUtil;

import java.io.File;

public class LocalVideoPlayActivity extends BaseActivity implements
		MediaPlayer.OnPreparedListener, View.OnClickListener, MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener {

	Button localplay_back_btn;
	RelativeLayout localplay_navigationbar_layout;
	RelativeLayout localplay_playwindow_layout;
	ImageView localplay_flash_imageview;
	Button localplay_startplaybtn;
	LinearLayout localplay_toolbar_layout;
	CheckBox localplay_play_pause_btn;
	CheckBox localplay_sound_btn;
	LinearLayout localplay_progress_layout;
	SeekBar localplay_progress_seekbar;

	/**
	 * Video view that drives playback; position and duration are in milliseconds.
	 */
	private CustomVideoView mVideoView;
	private String path;
	private boolean isFullScreen = false;
	/**
	 * Set once the player is prepared; until then the play buttons do nothing.
	 */
	private boolean prepare = false;
	/**
	 * True while the user drags the seek bar, so the update loop does not move the thumb under
	 * their finger.
	 */
	private boolean tracking = false;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.localplay_activity);
		mVideoView = (CustomVideoView) findViewById(R.id.video_view);
		localplay_flash_imageview = (ImageView) findViewById(R.id.localplay_flash_imageview);
		localplay_startplaybtn = (Button) findViewById(R.id.localplay_startplaybtn);
		localplay_startplaybtn.setOnClickListener(this);
		localplay_play_pause_btn = (CheckBox) findViewById(R.id.localplay_play_pause_btn);
		localplay_play_pause_btn.setOnClickListener(this);
		
		localplay_sound_btn = (CheckBox) findViewById(R.id.localplay_sound_btn);
		localplay_sound_btn.setOnClickListener(this);
		localplay_progress_seekbar = (SeekBar) findViewById(R.id.localplay_progress_seekbar);
		localplay_progress_seekbar.setOnSeekBarChangeListener(this);
		localplay_startplaybtn.setOnClickListener(this);
		
		localplay_progress_layout = (LinearLayout) findViewById(R.id.localplay_progress_layout);
		localplay_playwindow_layout = (RelativeLayout) findViewById(R.id.localplay_playwindow_layout);
		localplay_navigationbar_layout = (RelativeLayout) findViewById(R.id.localplay_navigationbar_layout);
		localplay_toolbar_layout = (LinearLayout) findViewById(R.id.localplay_toolbar_layout);
		
		localplay_back_btn = (Button) findViewById(R.id.localplay_back_btn);

		path = getIntent().getStringExtra("path");

		mVideoView.setVideoURI(Uri.parse(path));
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnClickListener(this);
		// Returns true so the view consumes every touch. A click is raised by hand only for a tap
		// that moves less than 10 dp on each axis and lasts under 300 ms, which reaches onClick's
		// default branch and toggles full screen.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			
			float remX,remY;
			long remDown;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					remX = event.getX();
					remY = event.getY();
					remDown = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					float offsetX = Math.abs(event.getX() - remX);
					float offsetY = Math.abs(event.getY() - remY);
					long offsetTime = System.currentTimeMillis() - remDown;
					// 短按且几乎未移动时视为点击
					if(offsetX < ViewUtil.dip2px(LocalVideoPlayActivity.this, 10) && offsetY < ViewUtil.dip2px(LocalVideoPlayActivity.this, 10) && offsetTime < 300){
						v.performClick();
					}
					break;
				}
				return true;
			}
		});
		
		// The starting full-screen state comes from the "isFullScreen" extra, default false.
		isFullScreen = getIntent().getBooleanExtra("isFullScreen", false);
		setFullScreen(isFullScreen);
		Configuration cf = getResources().getConfiguration();
		// Applies the orientation layout at once, because the system calls this method only on
		// later changes.
		onConfigurationChanged(cf);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Message 1 hides the capture flash. Message 2 updates the seek bar and re-posts itself every
	 * 50 ms until pause() or onDestroy() removes it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				localplay_flash_imageview.setVisibility(View.GONE);
				break;
			case 2:
				if (!tracking) {
					try {
						// Maps position to 0 to 100; for example, 30000 ms into a 120000 ms video
						// gives 25. A zero duration throws and is caught here, and the loop still
						// re-posts itself.
						int progress = 100 * mVideoView.getCurrentPosition()
								/ mVideoView.getDuration();
						localplay_progress_seekbar.setProgress(progress);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				sendEmptyMessageDelayed(2, 50);
				break;
			}
		}
	};

	public void backClick(View v) {
		finish();
	}

	/**
	 * Capture happens only while the video is playing. A flash image shows, and message 1 hides it
	 * 100 ms later.
	 */
	public void doCapture(View v) {
		if (mVideoView.isPlaying()) {
			localplay_flash_imageview.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(1, 100);

			MediaMetadataRetriever rev = new MediaMetadataRetriever();
			rev.setDataSource(this, Uri.fromFile(new File(path)));

			// getFrameAtTime takes microseconds, hence milliseconds times 1000; it picks the
			// nearest sync frame, not always the exact frame on screen.
			Bitmap bitmap = rev.getFrameAtTime(
					mVideoView.getCurrentPosition() * 1000L,
					MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			try {
				rev.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				File dir = new File(MonitorApp.LOCAL_MEDIA_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Names the file by the current time in milliseconds, for example
				// VIDEO_CAPTURE-1700000000000.jpg under LOCAL_MEDIA_PATH.
				String filename = MonitorApp.LOCAL_MEDIA_PATH
						+ "/VIDEO_CAPTURE" + "-"
						+ System.currentTimeMillis() + ".jpg";
				BitmapUtil.saveBitmap(bitmap, filename);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}

		}
	}

	/**
	 * Starts the seek bar update loop; pause removes it, so play and pause must stay paired.
	 */
	private void play() {
		mVideoView.start();
		localplay_startplaybtn.setVisibility(View.GONE);
		localplay_play_pause_btn.setChecked(true);
		handler.sendEmptyMessage(2);
	}

	private void pause() {
		mVideoView.pause();
		localplay_startplaybtn.setVisibility(View.VISIBLE);
		localplay_play_pause_btn.setChecked(false);
		handler.removeMessages(2);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepare = true;
		play();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		pause();
		// The update loop has just been stopped by pause, so the bar is set to 100 by hand.
		localplay_progress_seekbar.setProgress(100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.localplay_startplaybtn:
			if (prepare && !mVideoView.isPlaying()) {
				play();
			}
			break;
		case R.id.localplay_play_pause_btn:
			if (prepare) {
				if (mVideoView.isPlaying()) {
					pause();
				} else {
					play();
				}
			} else {
				// Before the player is prepared, the click has already toggled the box, so it is
				// set back to checked; playback begins by itself in onPrepared.
				localplay_play_pause_btn.setChecked(true);
			}
			break;
		case R.id.localplay_sound_btn:
			mute(localplay_sound_btn.isChecked());
			break;
		default:
			if (v instanceof CustomVideoView) {
				isFullScreen = !isFullScreen;
				setFullScreen(isFullScreen);
			}
			break;
		}
	}

	/**
	 * Full screen hides the progress bar, toolbar and navigation bar and sets a black window
	 * background; otherwise they show on white.
	 */
	private void setFullScreen(boolean isFullScreen) {

		if (isFullScreen) {
			localplay_progress_layout.setVisibility(View.GONE);
			localplay_toolbar_layout.setVisibility(View.GONE);
			localplay_navigationbar_layout.setVisibility(View.GONE);
			getWindow().setBackgroundDrawableResource(R.color.black);
		} else {
			localplay_progress_layout.setVisibility(View.VISIBLE);
			localplay_toolbar_layout.setVisibility(View.VISIBLE);
			localplay_navigationbar_layout.setVisibility(View.VISIBLE);
			// 设置背景色为白色
			getWindow().setBackgroundDrawableResource(R.color.white);
		}
	}

	/**
	 * A checked sound box mutes the music stream, which affects the whole device stream, not only
	 * this player, until the box is unchecked or the screen is destroyed.
	 */
	private void mute(boolean muted) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (muted) {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		} else {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			// Turns the 0 to 100 value back into milliseconds; for example, 25 on a 120000 ms
			// video seeks to 30000. Only user drags seek, so the update loop's own setProgress
			// calls cause no seek.
			mVideoView.seekTo(mVideoView.getDuration() * progress / 100);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tracking = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A rule value of 0 removes that rule: portrait puts the progress bar below the play
		// window, and landscape aligns it to the bottom of the navigation bar.
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) localplay_progress_layout
				.getLayoutParams();
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:// 竖屏模式
			ActivityUtil.hideStatusBar(this, false);
			localplay_navigationbar_layout.getLayoutParams().height = ViewUtil
					.dip2px(this, 49);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
			params.addRule(RelativeLayout.BELOW,
					R.id.localplay_playwindow_layout);
			localplay_back_btn.setVisibility(View.VISIBLE);
			localplay_playwindow_layout.getLayoutParams().height = ViewUtil
					.dip2px(this, 270);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:// 横屏模式
			ActivityUtil.hideStatusBar(this, true);
			localplay_navigationbar_layout.getLayoutParams().height = ViewUtil
					.dip2px(this, 22);
			params.addRule(RelativeLayout.ALIGN_BOTTOM,
					R.id.localplay_navigationbar_layout);
			params.addRule(RelativeLayout.BELOW, 0);
			localplay_back_btn.setVisibility(View.GONE);
			localplay_playwindow_layout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the 50 ms update loop and any pending flash message, so the handler does not
		// outlive the activity.
		handler.removeCallbacksAndMessages(null);
		// The mute applies to the whole device music stream, so it is undone here if still
		// checked.
		if (localplay_sound_btn.isChecked()) {
			mute(false);
		}
		super.onDestroy();
	}

}
