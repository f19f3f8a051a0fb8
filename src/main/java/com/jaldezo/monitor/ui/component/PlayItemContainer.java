/*
 * A selectable grid cell that shows one device channel's video, either as a live stream or as
 * playback of recorded files found by a time-range search. setItem binds a Child, looks up the
 * cell's child views, adds an AView sized to the cell and starts play(). A separate search channel
 * feeds VodSearchListener, which fills remoteFiles and then opens a playback source. The listener
 * callbacks update the log text and the connected flag. A Handler runs the delayed or posted
 * steps: stopping PTZ and animations, requesting the next file, reconnecting and seeking. The
 * remote-file counters and index are shared by the callbacks, the handler and the seek methods.
 */
package com.jaldezo.monitor.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydefen.protocol._TLV_V_VideoModeResponse;
import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.pagerdraggrid.example.Child;
import com.jaldezo.monitor.util.BitmapUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ViewUtil;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import make.r2d2.serialization.NArchive;

public class PlayItemContainer extends LinearLayout implements GlnkDataSourceListener, VideoRenderer.OnVideoSizeChangedListener
{
	/**
	 * Message code for requesting the file at requestedRemoteFile; the other codes are declared
	 * after the handler, and all nine values are distinct.
	 */
	private static final int HANDLER_REMOTEFILEREQUEST = 5;
	/**
	 * Arrow image ids, paired by index with MOVE_PTZ_CMDS: showMoveAnmi finds a command's index
	 * and shows moveAnmiImgs at that same index, so both arrays must keep the same order and
	 * length.
	 */
	private static final int[] MOVE_ANMI_IMG_IDS = {R.id.arrow_left_up,R.id.arrow_left,R.id.arrow_left_down,
													R.id.arrow_down,R.id.arrow_right_down,R.id.arrow_right,
													R.id.arrow_right_up,R.id.arrow_up};
	
	private static final int[] MOVE_PTZ_CMDS = {21,11,22,
												10,24,12, 
												23,9}; 
	/**
	 * Stays null until play() builds a live or playback player, and stop() sets it back to null;
	 * connected is set by onConnected and onRemoteFileResp and cleared by onDisconnected.
	 */
	private GlnkPlayer player = null;
	private boolean connected = false;
	private RelativeLayout video_container;
	private AView mVideoView;
	private ImageView	imgViewAdd;
	private ImageView 	imgViewRefresh;
	private ImageView flash_imageview;
	private TextView 	tvBottom;
	/**
	 * The one move arrow that is animating now, or null; the HANDLER_STOP_MOVE_ANMI message hides
	 * it and resets it to null.
	 */
	private ImageView currentAnmiImgs = null;
	private RelativeLayout focalAddLayout ;
	private ImageView[] focalAddAnmiImgs = new ImageView[4];
	private int[] focalAddAnmiImgIds = {R.id.arrow_add_left_up,R.id.arrow_add_left_down,R.id.arrow_add_right_down,R.id.arrow_add_right_up};
	private ImageView[] focalSubAnmiImgs = new ImageView[4];
	private int[] focalSubAnmiImgIds = {R.id.arrow_sub_left_up,R.id.arrow_sub_left_down,R.id.arrow_sub_right_down,R.id.arrow_sub_right_up};
	private RelativeLayout focalSubLayout ;
	private LinearLayout window_record_frame;
	/**
	 * Holds the video area size from videoviewLocateTo; initMatrix reads right and bottom as the
	 * window width and height.
	 */
	private Rect		rect = new Rect();
	private Child item;
	private AViewRenderer renderer;
	private GlnkDataSource source;
	private VodSearchListener vodSearchListener;
	private GlnkChannel vodChannel;
	/**
	 * Being static, this setting applies to every cell at once.
	 */
	private static boolean KEEP_SCALE = false;//由标志来控制渲染等比例
	/**
	 * Last PTZ command sent; stopPTZ resets it to -1.
	 */
	private int lastCMD = -1;
	public PlayItemContainer(Context context) {
		super(context);
	}
	public PlayItemContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PlayItemContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Needs the cell's layout inflated and exact pixel layout params already set. An empty item
	 * returns before any view is touched. An item without a device user returns with the refresh
	 * icon still showing and no video view created.
	 */
	public void setItem(Child _item){
		this.item = _item;
		if(this.item.isEmpty()){
			return;
		}
		setChecked(item.isChecked());
		//加号
		imgViewAdd = (ImageView)findViewById(R.id.window_addchannel_imageview);
		imgViewAdd.setVisibility(View.GONE);
		//刷新
		imgViewRefresh = (ImageView)findViewById(R.id.window_refresh_imageview);
		imgViewRefresh.setVisibility(View.VISIBLE);
		//底部设备名称
		tvBottom = (TextView)findViewById(R.id.window_bottom_textview);
		tvBottom.setText(""+item.getDevname());
		if(item.getDevuser() == null){
			return;
		}
		
		imgViewRefresh.setVisibility(View.GONE);
		//底部闪光
		flash_imageview = (ImageView)findViewById(R.id.window_flash_imageview);
		//ptz动画
		for(int i=0;i<MOVE_ANMI_IMG_IDS.length;i++){
			moveAnmiImgs[i] = (ImageView)findViewById(MOVE_ANMI_IMG_IDS[i]);
		}
		focalAddLayout = (RelativeLayout)findViewById(R.id.arrow_add_frame);
		for(int i=0;i<focalAddAnmiImgIds.length;i++){
			focalAddAnmiImgs[i] = (ImageView)findViewById(focalAddAnmiImgIds[i]);
		}
		focalSubLayout = (RelativeLayout)findViewById(R.id.arrow_sub_frame);
		for(int i=0;i<focalSubAnmiImgIds.length;i++){
			focalSubAnmiImgs[i] = (ImageView)findViewById(focalSubAnmiImgIds[i]);
		}
		video_container = (RelativeLayout)findViewById(R.id.video_container);
		// A new AView is added on every call that gets this far; it starts at MATCH_PARENT and
		// then gets an explicit size.
		mVideoView = new AView(getContext());
		mVideoView.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		viewParams.leftMargin = 0;
		viewParams.topMargin = 0;
		video_container.addView(mVideoView, viewParams);
		// Must follow addView, because videoviewLocateTo casts the view's layout params to
		// RelativeLayout.LayoutParams, and those exist only once the view sits in the container.
		initVideoWindowLayout();
		play();
	}
	/**
	 * Checked shows an opaque gold background. Unchecked keeps the same colour with zero alpha,
	 * which makes it transparent, and also ends recording, talking and listening on this cell.
	 */
	public void setChecked(boolean checked){
		this.item.setChecked(checked);
		if(checked){
			setBackgroundColor(0xffffd700);
		}else{
			setBackgroundColor(0x00ffd700);	
			stopRecord();
			stopTalk();
			stopTrack();
		}
	}
	public Child getItem(){
		return this.item;
	}
	/**
	 * Selects the cell. The refresh icon is showing after a disconnect, so hiding it and
	 * restarting here makes a tap also act as a retry.
	 */
	public void click(Context context){
		setChecked(true);
		if(imgViewRefresh!=null && imgViewRefresh.getVisibility() == View.VISIBLE){
			imgViewRefresh.setVisibility(View.GONE);
			repPlay();
		}
	}
	/**
	 * Height of the bottom text strip, which is taken off the video height.
	 */
	public int getBottomHeight(){
		return ViewUtil.dip2px(getContext(), 18);
	}
	/**
	 * Reads getLayoutParams().width and height directly, so they must be pixel sizes, not
	 * MATCH_PARENT or WRAP_CONTENT. Example: 400x300 params, 2 px padding on each side and a 36 px
	 * bottom strip give a 396x260 video area.
	 */
	private void initVideoWindowLayout(){
		videoviewLocateTo(
				getLayoutParams().width - getPaddingLeft()-getPaddingRight(), 
				getLayoutParams().height-getBottomHeight() - getPaddingTop()-getPaddingBottom());
	}
	/**
	 * Pins the video to the container's top-left corner and stores the size in rect for later
	 * matrix calculations.
	 */
	private void videoviewLocateTo(int width,int height){
		rect.left = 0;
		rect.top = 0;
		rect.right = width;
		rect.bottom = height;
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
		params.leftMargin = 0;
		params.topMargin = 0;
		params.width=width;
		params.height=height;
		mVideoView.setLayoutParams(params);
	}
	/**
	 * Call this after the cell's layout params change: it re-sizes the view, rebuilds the matrix
	 * for the current video size and retries playback if a player exists but is not connected.
	 */
	public void resetVideoSize(){
		initVideoWindowLayout();
		if(renderer!=null){
			initMatrix(renderer.getMatrix(), renderer.getVideoWidth(), renderer.getVideoHeight());
		}
		if(player!=null && !connected){
			repPlay();
		}
	}
	public AViewRenderer getVideoRenderer(){
		if(renderer!=null){
			return renderer;
		}
		return null;
	}
	/**
	 * Maps video pixels into the window. With KEEP_SCALE, a video that fits is centred without
	 * scaling. Otherwise the side that overflows more is fitted and the other side is centred.
	 * Example: window 400x300 and video 1280x720 overflow by 880 and 420, so the ratio is 0.3125,
	 * the height becomes 225 and translateY is 37.5. Without KEEP_SCALE each axis is stretched on
	 * its own: 0.3125 and about 0.4167.
	 */
	private void initMatrix(Matrix matrix,int videoWidth,int videoHeight) {
		matrix.reset();
		int winWidth = rect.right;
		int winHeight = rect.bottom;
		if(KEEP_SCALE){
			if(videoWidth<=winWidth && videoHeight<=winHeight ){
				float translateX = (winWidth-videoWidth)/2f;
				float translateY = (winHeight-videoHeight)/2f;
				matrix.postTranslate(translateX, translateY);
			}else{
				if(videoWidth-winWidth>videoHeight-winHeight){
					float ratio = winWidth/(videoWidth*1.0f);
					matrix.postScale(ratio, ratio);
					float translateY = (winHeight-videoHeight*ratio)/2f;
					matrix.postTranslate(0, translateY);
				}else{
					float ratio = winHeight/(videoHeight*1.0f);
					matrix.postScale(ratio, ratio);
					float translateX = (winWidth-videoWidth*ratio)/2f;
					matrix.postTranslate(translateX, 0);
				}
			}
		}else{
			float ratioX = winWidth/(videoWidth*1.0f);
			float ratioY = winHeight/(videoHeight*1.0f);
			matrix.postScale(ratioX, ratioY);
			matrix.postTranslate(0, 0);
		}
	}
	/**
	 * Stops and releases any existing player before play() creates a new one.
	 */
	private void repPlay(){
		// Both branches end in play(); the only difference is releasing the old player first.
		if(player != null){
			player.stop();
			player.release();
			play();
		}else{
			play();
		}
	}
	/**
	 * There are three modes. If a searched file list exists, it plays that list. If the item
	 * carries a VOD time range, it starts a search and plays once results arrive through
	 * VodSearchListener. Otherwise it plays the live stream. This always returns true.
	 */
	private boolean play(){
		// A list that a previous search filled is reused, so restarting after a seek reopens a
		// playback source without searching again.
		if(remoteFiles!=null && remoteFiles.size()>0){
			playRemoteFile();
		}else if(item.getVodStartTime()!=null && 
				item.getVodEndTime()!=null){
			// Resets the counters and starts a new empty list before a new search, so search
			// results append to a fresh list.
			remoteFileCount = 0;
			requestedRemoteFile = 0;
			currentRemoteFile = 0;
			seekOffset = 0;
			remoteFiles = new ArrayList<RemoteFile>();
			// Stops and releases any earlier search channel before a new one replaces it.
			if(vodChannel!=null){
				vodChannel.stop();
				vodChannel.release();
			}
			vodSearchListener = new VodSearchListener();
			vodChannel = new GlnkChannel(vodSearchListener);
			// Gidtype "1" addresses the device by number; any other value uses ip and port.
			if(item.getGidtype().equals("1")){// - devno|sid
				vodChannel.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 0);
			}else{//sid - ip|domain
				vodChannel.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 0);
			}
			vodChannel.start();
		}else{
			renderer = new AViewRenderer(getContext(), mVideoView);
			renderer.setOnVideoSizeChangedListener(this);
			source	 = new GlnkDataSource(GlnkClient.getInstance());
			// Unlike the search and file branches, this live branch uses the ip form only for "2";
			// any other value sets no metadata.
			if(item.getGidtype().equals("1")){// - devno|sid
				source.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 1, 2);
			}else if(item.getGidtype().equals("2")){//sid - ip|domain
				source.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 1, 2);
			}
			// The live and playback sources reconnect by themselves. During file playback,
			// onReConnecting is used to move on to the next file.
			source.getGlnkChannel().setReconnectable(true);
			source.setGlnkDataSourceListener(this);
			// The player is prepared, given its source and display, and only then started.
			player = new GlnkPlayer();
			player.prepare();
			player.setDataSource(source);
			player.setDisplay(renderer);
			player.start();
		}
		return true;
	}
	/**
	 * Opens a playback source but asks for no file yet. onAuthorized posts
	 * HANDLER_REMOTEFILEREQUEST once remoteFileCount is above zero. Called from play() and when a
	 * search completes.
	 */
	private boolean playRemoteFile(){
		renderer = new AViewRenderer(getContext(), mVideoView);
		renderer.setOnVideoSizeChangedListener(this);
		source	 = new GlnkDataSource(GlnkClient.getInstance());
		if(item.getGidtype().equals("1")){// - devno|sid
			source.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 2);
		}else{//sid - ip|domain
			source.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 2);
		}
		source.getGlnkChannel().setReconnectable(true);
		source.setGlnkDataSourceListener(this);
		player = new GlnkPlayer();
		player.prepare();
		player.setDataSource(source);
		player.setDisplay(renderer);
		player.start();
		return true;
	}
	/**
	 * Recording is stopped while the player still exists. The search channel is released too;
	 * renderer and source keep their references.
	 */
	public void stop(){
		if(player!=null){
			stopRecord();
			player.stop();
			player.release();
			player = null;
		}
		if(vodChannel!=null){
			vodChannel.stop();
			vodChannel.release();
			vodChannel = null;
		}
	}
	/**
	 * True only when a player exists and a connect or file response has arrived since the last
	 * disconnect.
	 */
	public boolean isConnected(){
		if(player!=null && connected){
			return true;
		}
		return false ;
	}
	/**
	 * Shows the matching arrow (only for the eight move codes), starts the focal animations for 6
	 * or 5, sends the command and queues a stop 800 ms later, so every PTZ press stops by itself.
	 */
	public void sendPtzCmd(int cmd,int arg){
		lastCMD = cmd;
		showMoveAnmi(lastCMD);
		if(cmd==6){
			startFocalAddAnmi();
		}if(cmd==5){
			startFocalSubAnmi();
		}
		if(source != null){
			source.getGlnkChannel().sendPTZCmd(cmd, arg);
		}
		handler.sendEmptyMessageDelayed(HANDLER_STOP_PTZ, 800);
	}
	/**
	 * Sends the fixed stop command through the current channel, if there is one.
	 */
	public void stopPTZ(){
		if(source != null){
			source.getGlnkChannel().sendPTZCmd(0, 4);
		}
		lastCMD = -1;
	}
	/**
	 * Codes missing from MOVE_PTZ_CMDS change nothing. The previous arrow is hidden and its
	 * animation stopped before the new one starts, and the new one is hidden 1200 ms later.
	 */
	private void showMoveAnmi(int ptzCmd){
		for(int i=0;i<MOVE_PTZ_CMDS.length;i++){
			if(ptzCmd==MOVE_PTZ_CMDS[i]){
				if(currentAnmiImgs!=null){
					currentAnmiImgs.setVisibility(View.GONE);
					AnimationDrawable  animationDrawable = (AnimationDrawable) currentAnmiImgs.getDrawable();
					animationDrawable.stop();
				}
					currentAnmiImgs = moveAnmiImgs[i];
					currentAnmiImgs.setVisibility(View.VISIBLE);
					AnimationDrawable  animationDrawable = (AnimationDrawable) currentAnmiImgs.getDrawable();
					animationDrawable.start();
					handler.sendEmptyMessageDelayed(HANDLER_STOP_MOVE_ANMI, 1200);
					break;
			}
		}
	}
	/**
	 * The add and sub animations exclude each other: starting one stops the other first. Each
	 * hides itself 1200 ms later.
	 */
	public void startFocalAddAnmi(){
		stopFocalSubAnmi();
		focalAddLayout.setVisibility(View.VISIBLE);
		for(int i=0;i<focalAddAnmiImgs.length;i++){
			ImageView imageView = focalAddAnmiImgs[i];
			AnimationDrawable  animationDrawable = (AnimationDrawable) imageView.getDrawable();
			animationDrawable.start();
		}
		handler.sendEmptyMessageDelayed(HANDLER_STOP_FOCAL_ADD_ANMI, 1200);
	}
	public void stopFocalAddAnmi(){
		focalAddLayout.setVisibility(View.GONE);
		for(int i=0;i<focalAddAnmiImgs.length;i++){
			ImageView imageView = focalAddAnmiImgs[i];
			AnimationDrawable  animationDrawable = (AnimationDrawable) imageView.getDrawable();
			animationDrawable.stop();
		}
	}
	public void startFocalSubAnmi(){
		stopFocalAddAnmi();
		focalSubLayout .setVisibility(View.VISIBLE);
		for(int i=0;i<focalSubAnmiImgs.length;i++){
			ImageView imageView = focalSubAnmiImgs[i];
			AnimationDrawable  animationDrawable = (AnimationDrawable) imageView.getDrawable();
			animationDrawable.start();
		}
		handler.sendEmptyMessageDelayed(HANDLER_STOP_FOCAL_SUB_ANMI, 1200);
	}
	public void stopFocalSubAnmi(){
		focalSubLayout .setVisibility(View.GONE);
		for(int i=0;i<focalSubAnmiImgs.length;i++){
			ImageView imageView = focalSubAnmiImgs[i];
			AnimationDrawable  animationDrawable = (AnimationDrawable) imageView.getDrawable();
			animationDrawable.stop();
		}
	}
	/**
	 * Returns false when nothing is playing or no frame is available. The flash overlay is cleared
	 * by the handler after 100 ms. The file is named from the device number plus the current
	 * milliseconds, and the bitmap is recycled once saved.
	 */
	public boolean doCapture(){
		if(player!=null && player.isPlaying()){
			flash_imageview.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(HANDLER_FLASH, 100);
			Bitmap bitmap = player.getFrame();
			if(bitmap!=null){
				File dir = new File(MonitorApp.LOCAL_MEDIA_PATH);
				if (!dir.exists()){
					dir.mkdirs();
				}
				String filename = MonitorApp.LOCAL_MEDIA_PATH + "/" + item.getDevno() + "-" + System.currentTimeMillis() +".jpg";
				LogUtil.v(MonitorApp.tag, "create file "+filename);
				BitmapUtil.saveBitmap(bitmap, filename);
				if(bitmap!=null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
				return true;
			}
		}
		return false;
	}
	/**
	 * The checkbox state decides the action. A failed start (a result other than 0) or a player
	 * that is not playing unchecks the box, so it always shows whether recording started.
	 */
	public void doRecord(CheckBox v){
		if(player!=null && player.isPlaying()){
			if(window_record_frame == null){
				window_record_frame = (LinearLayout)findViewById(R.id.window_record_frame);
			}
			if(v.isChecked()){
				File dir = new File(MonitorApp.LOCAL_MEDIA_PATH);
				if (!dir.exists()){
					dir.mkdirs();
				}
				String filename = MonitorApp.LOCAL_MEDIA_PATH + "/" + item.getDevno() + "-" + System.currentTimeMillis() +".mp4";
				LogUtil.v(MonitorApp.tag, "create file "+filename+" success");
				int result = ((GlnkDataSource)player.getDataSource()).startRecordVideo(2, filename);
				if(result==0){
					//开始录像成功
					window_record_frame.setVisibility(View.VISIBLE);
				}else{
					v.setChecked(false);
					window_record_frame.setVisibility(View.GONE);
				}
			}else{
				stopRecord();
			}
		}else{
			v.setChecked(false);
		}
	}
	private void stopRecord(){
		if(source!=null){
			if(window_record_frame!=null){
				window_record_frame.setVisibility(View.GONE);
			}
			source.stopRecordVideo();
		}
	}
	/**
	 * Mirrors whether this cell started talking; doTrack reads it to refuse listening during a
	 * talk.
	 */
	private boolean isTalking = false;
	/**
	 * cv's checked state decides whether talking starts or stops, and tv is set to follow the
	 * outcome. Both are unchecked when the player is not playing or the start fails.
	 */
	public void doTalk(CheckBox cv,CheckBox tv){
		if(player!=null && player.isPlaying()){
			if(cv.isChecked()){
				// Listening is stopped before talking starts.
				if(source.isTracking()){
					//如果有监听，则停止监听
					source.stopTracking();
				}
				int result = source.startTalking();
				if(result!=0){
					cv.setChecked(false);
					tv.setChecked(false);
					isTalking = false;
				}else{
					tv.setChecked(true);
					isTalking = true;
				}
			}else{
				stopTalk();
				tv.setChecked(false);
				isTalking = false;
			}
		}else{
			cv.setChecked(false);
			tv.setChecked(false);
			isTalking = false;
		}
	}
	private void stopTalk(){
		isTalking = false;
		if(source!=null && source.isTalking()){
			source.stopTalking();
		}
	}
	/**
	 * While talking, the box is set back to checked and nothing starts; otherwise a failed start
	 * unchecks it.
	 */
	public void doTrack(CheckBox v){
		if(player!=null && player.isPlaying()){
			if(isTalking){
				//如果正在通话，则不允许监听
				v.setChecked(true);
			}else{
				if(v.isChecked()){
					int result = source.startTracking();
					if(result!=0){
						//开启监听失败
						v.setChecked(false);
					}
				}else{
					stopTrack();
				}
			}
		}else{
			v.setChecked(false);
		}
	}
	private void stopTrack(){
		if(source != null && source.isTracking()){
			source.stopTracking();
		}
	}
	// Handler
	@SuppressWarnings("unused")
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case HANDLER_STOP_PTZ:
				stopPTZ();
				break;
			case HANDLER_STOP_MOVE_ANMI:
				if(currentAnmiImgs!=null){
					currentAnmiImgs.setVisibility(View.GONE);
					AnimationDrawable  animationDrawable = (AnimationDrawable) currentAnmiImgs.getDrawable();
					animationDrawable.stop();
					currentAnmiImgs = null;
				}
				break;
			case HANDLER_STOP_FOCAL_SUB_ANMI:
				stopFocalSubAnmi();
				break;
			case HANDLER_STOP_FOCAL_ADD_ANMI:
				stopFocalAddAnmi();
				break;
			case HANDLER_FLASH:
				flash_imageview.setVisibility(View.GONE);
				break;
			case HANDLER_CONNECT:
				if(player!=null && !connected){
					repPlay();
				}
				break;
			// Requests the file at requestedRemoteFile from whatever data source the player holds. An
			// index past the list end throws, and the exception is only printed.
			case HANDLER_REMOTEFILEREQUEST:
				try{
					if(player != null){
						GlnkDataSource dataSource = (GlnkDataSource)player.getDataSource();
						if(dataSource != null){
							dataSource.remoteFileRequest(remoteFiles.get(requestedRemoteFile).getFileName());
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			// Rebuilds playback with no checks; seekRemotePosition sends this just before the file
			// request.
			case HANDLER_REP_CONNECT:
				repPlay();
				break;
			// Seeks seekOffset ms into the opened file, then clears it so the offset is applied
			// only once.
			case HANDLER_SEEK:
				if(seekOffset > 0){
					player.seekTo(seekOffset);
					seekOffset = 0;
				}
				break;
			}
		}
	};
	/**
	 * Values must stay distinct from each other and from HANDLER_REMOTEFILEREQUEST, because they
	 * share one switch.
	 */
	private static final int HANDLER_STOP_MOVE_ANMI 		= 0;
	private static final int HANDLER_STOP_FOCAL_SUB_ANMI 	= 3;
	private static final int HANDLER_STOP_FOCAL_ADD_ANMI 	= 2;
	private static final int HANDLER_STOP_PTZ				= 4;
	private static final int HANDLER_FLASH 					= 1;
	private static final int HANDLER_CONNECT				= 7;
	private static final int HANDLER_REP_CONNECT			= 8;
	private static final int HANDLER_SEEK					= 6;
	private ImageView[] moveAnmiImgs = new ImageView[8];
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss",Locale.CHINESE);
	/**
	 * Collects every event line shown in tvBottom.
	 */
	private StringBuffer infoBuffer = new StringBuffer();
	/**
	 * Time of the most recent onDisconnected call.
	 */
	long lastDisconnMills = 0;
	@Override
	public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
		initMatrix(((AViewRenderer)renderer).getMatrix(), width, height);
	}
	@Override
	public void onConnecting() {
		infoBuffer.append(String.format("\n[%s]onConnecting", dateFormat.format(new Date())));
		tvBottom.setText(infoBuffer.toString());
	}
	@Override
	public void onConnected(int mode, String ip, int port) {
		infoBuffer.append(String.format("\n[%s]onConnected\nmode: %d, ip: %s, port: %d", 
				dateFormat.format(new Date()),mode,ip,port));
		tvBottom.setText(infoBuffer.toString());
		connected = true;
	}
	@Override
	public void onAuthorized(int result) {
		System.out.println("Orin>>>onAuthorized: "+result);
		infoBuffer.append(String.format("\n[%s]onAuthorized\nresult: %d", 
				dateFormat.format(new Date()),result));
		tvBottom.setText(infoBuffer.toString());
		if(remoteFileCount>0){
			//播放
			handler.sendEmptyMessage(HANDLER_REMOTEFILEREQUEST);
		}
	}
	@Override
	public void onDataRate(int bytesPerSecond) {
	}
	/**
	 * Shows the refresh icon so that a tap on the cell restarts playback.
	 */
	@Override
	public void onDisconnected(int errcode) {
		infoBuffer.append(String.format("\n[%s]onDisconnected\nresult: %d", 
				dateFormat.format(new Date()),errcode));
		tvBottom.setText(infoBuffer.toString());
		imgViewRefresh.setVisibility(View.VISIBLE);
		connected = false;
		//播放过程中断
		if(System.currentTimeMillis()-lastDisconnMills > 5*1000){
		}
		lastDisconnMills = System.currentTimeMillis();
	}
	@Override
	public void onModeChanged(int mode, String ip, int port) {
		infoBuffer.append(String.format("\n[%s]onModeChanged\nmode: %d, ip: %s, port: %d", 
				dateFormat.format(new Date()),mode,ip,port));
		tvBottom.setText(infoBuffer.toString());
	}
	@Override
	public void onReConnecting() {
		if(remoteFiles != null && requestedRemoteFile<remoteFiles.size()){
			//下一个
			requestedRemoteFile++;
			handler.sendEmptyMessage(HANDLER_REMOTEFILEREQUEST);
			remoteFilePlaying = false;
			remoteFilePausing = false;
		}else{
			infoBuffer.append(String.format("\n[%s]onReConnecting", dateFormat.format(new Date())));
			tvBottom.setText(infoBuffer.toString());
		}
	}
	/**
	 * setVideoMode sends the REQ type with one of the four view modes, and onIOCtrl waits for the
	 * RSP type.
	 */
	public static final int TLV_T_VIDEOMODE_REQ = 0x1AF;
	public static final int TLV_T_VIDEOMODE_RSP = 0x1B0;
	public static final int TLV_VIEWMODE_LLD = 4;
	public static final int TLV_VIEWMODE_LD = 5;
	public static final int TLV_VIEWMODE_SD = 6;
	public static final int TLV_VIEWMODE_HD = 7;
	@Override
	public void onIOCtrl(int type, byte[] data) {
		if(type == TLV_T_VIDEOMODE_RSP){
			currentVideoModeEnable = true;
			try {
				_TLV_V_VideoModeResponse.deserialize(data, 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onIOCtrlByManu(byte[] data) {
		
	}
	private int remoteFileCount = 0;
	private int requestedRemoteFile = 0;
	private int currentRemoteFile = 0;
	private boolean remoteFilePlaying = false;
	private boolean remoteFilePausing = false;
	private int seekOffset = 0;
	/**
	 * Handles only the search channel. Its onAuthorized starts the search, items and the count
	 * arrive through separate callbacks, and checkIsSearchOver begins playback once both are in.
	 */
	class VodSearchListener extends DataSourceListener2{
		private boolean connected = false;
		private boolean authorized = false;
		private int fileCount = 0;
		@Override
		public void onConnected(int mode, String ip, int port){
			PlayItemContainer.this.onConnected(mode, ip, port);
		}
		@Override
		public void onAuthorized(int result){
			infoBuffer.append(String.format("\n[%s]onAuthorized:search\nresult: %d", 
					dateFormat.format(new Date()),result));
			tvBottom.setText(infoBuffer.toString());
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTime(item.getVodStartTime());
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(item.getVodEndTime());
			// The channel mask sets the channel's bit, so channel 3 gives 8. Calendar months are
			// zero-based, hence +1. Only year, month, day and hour are sent, so minutes and
			// seconds of the range are dropped.
			int searchResult = vodChannel.searchRemoteFile(1 << item.getChannel(), 0xff, 
					startCalendar.get(Calendar.YEAR), 
					startCalendar.get(Calendar.MONTH)+1, 
					startCalendar.get(Calendar.DATE), 
					startCalendar.get(Calendar.HOUR_OF_DAY),
					endCalendar.get(Calendar.YEAR), 
					endCalendar.get(Calendar.MONTH)+1, 
					endCalendar.get(Calendar.DATE), 
					endCalendar.get(Calendar.HOUR_OF_DAY));
			// A negative search result shows a toast and is reported like a disconnect, with the
			// authorization result as the code.
			if(searchResult<0){
				Toast.makeText(getContext(), getContext().getString(R.string.kSearchFailed), Toast.LENGTH_SHORT).show();
				PlayItemContainer.this.onDisconnected(result);
			}
		}
		@Override
		public void onDisconnected(int errcode){
			// Once files have been found, playback runs on another source, so closing the search
			// channel is reported only when no files arrived.
			if(remoteFiles==null || remoteFiles.size()==0){
				PlayItemContainer.this.onDisconnected(errcode);
			}
		}
		@Override
		public void onIOCtrlByManu(byte[] data){
			
		}
		@Override
		public void onRemoteFileSearchItem(String framename, int recordType,
				int startYear, int startMonth, int startDay, int startHour,
				int startMinute, int startSecond, int startMs, int endYear,
				int endMonth, int endDay, int endHour, int endMinute,
				int endSecond, int endMs) {
			String.format("onRemoteFileSearchItem, fileName: %s, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d",
					framename, recordType, startYear, startMonth, startDay, startHour, startMinute, 
					startSecond, startMs, endYear, endMonth, endDay, endHour, endMinute, endSecond, endMs);
			Calendar startDate = Calendar.getInstance();
			startDate.set(Calendar.YEAR, startYear);
			// Month minus one converts to Calendar's zero-based field; startMonth 3 becomes index
			// 2.
			startDate.set(Calendar.MONTH, startMonth-1);
			startDate.set(Calendar.DATE, startDay);
			startDate.set(Calendar.HOUR_OF_DAY, startHour);
			startDate.set(Calendar.MINUTE, startMinute);
			startDate.set(Calendar.SECOND, startSecond);
			Calendar endDate = Calendar.getInstance();
			endDate.set(Calendar.YEAR, endYear);
			endDate.set(Calendar.MONTH, endMonth-1);
			endDate.set(Calendar.DATE, endDay);
			endDate.set(Calendar.HOUR_OF_DAY, endHour);
			endDate.set(Calendar.MINUTE, endMinute);
			endDate.set(Calendar.SECOND, endSecond);
			RemoteFile file = new RemoteFile(framename, recordType, startDate.getTimeInMillis(), endDate.getTimeInMillis());
			// Each item is added and then checked, since items may finish arriving after the count
			// response.
			remoteFiles.add(file);
			checkIsSearchOver();
		}
		@Override
		public void onRemoteFileSearchResp(int result, int count){
			String s = " onRemoteFileSearchResp: "+result+", count: "+count;
			fileCount = count;
			infoBuffer.append(s);
			tvBottom.setText(infoBuffer.toString());
			if(count > 0){
				remoteFileCount = count;
				checkIsSearchOver();
			}else{
				remoteFileCount = 0;
				PlayItemContainer.this.onDisconnected(result);
			}
		}
		/**
		 * Works whichever callback comes last. With a count of 3, playback starts when the third
		 * item is added, or when the count arrives if all three are already there. Sorting uses
		 * RemoteFile's natural order.
		 */
		private void checkIsSearchOver() {
			if(remoteFileCount>0 && remoteFiles.size()>=remoteFileCount){
				Collections.sort(remoteFiles);
				playRemoteFile();
			}
		}
	}
	/**
	 * Absolute time in ms: the player position, clamped to at least 0, plus the start of the
	 * requested file. For example, a position of 30000 in a file starting at S gives S+30000.
	 * Returns 0 when there is no player or the lookup throws.
	 */
	public long getCurrentRemotePosition(){
		if(player != null){
			try {
				long currentPosition = player.getCurrentPosition()>0 ? player.getCurrentPosition() : 0;
				long startTime = remoteFiles.get(requestedRemoteFile).getStartMills();
				return currentPosition + startTime;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	/**
	 * Finds the file whose [start, end) holds mills and stores the offset into it. A file from
	 * 10:00 to 10:30 and a target of 10:05 give 300000 ms. The restart is queued before the file
	 * request so they run in that order. A time outside every file does nothing.
	 */
	public void seekRemotePosition(long mills){
		try {
			for(int i=0;i<remoteFiles.size();i++){
				RemoteFile rf = remoteFiles.get(i);
				if(mills>=rf.getStartMills() && mills<rf.getEndMills()){
					//跳转到第i个
					Log.i("", "on seekRemotePosition i="+i);
					requestedRemoteFile = i;
					seekOffset = (int)(mills-rf.getStartMills());
					first = false;
					handler.sendEmptyMessage(HANDLER_REP_CONNECT);
					handler.sendEmptyMessage(HANDLER_REMOTEFILEREQUEST);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null until the first time-range search. The getter returns this same list, not a copy.
	 */
	private ArrayList<RemoteFile> remoteFiles;
	public ArrayList<RemoteFile> getRemoteFiles() {
		return remoteFiles;
	}
	private boolean first = true;
	@Override
	public void onRemoteFileResp(int version, int result, int fileDuration) {
		imgViewRefresh.setVisibility(View.GONE);
		connected = true;
		remoteFilePlaying = true;
		remoteFilePausing = false;
		currentRemoteFile = requestedRemoteFile;
		handler.sendEmptyMessageDelayed(HANDLER_SEEK, 200);
	}
	@Override
	public void onRemoteFileEOF() {
		requestedRemoteFile++;
		if(remoteFiles != null){
			if(requestedRemoteFile<remoteFiles.size()){
				//下一个
				handler.sendEmptyMessage(HANDLER_REMOTEFILEREQUEST);
			}
		}
		remoteFilePlaying = false;
		remoteFilePausing = false;
	}
	public boolean isRemoteFilePlaying(){
		return remoteFilePlaying;
	}
	/**
	 * Success is a result of 0; any exception, including one from a missing player, returns false.
	 */
	public boolean remoteResume(){
		try {
			int result = player.resume();
			if(result == 0){
				remoteFilePlaying = true;
				remoteFilePausing = false;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Same result rule as remoteResume; a successful pause marks the file paused and not playing.
	 */
	public boolean remotePause(){
		try {
			int result = player.pause();
			if(result == 0){
				remoteFilePlaying = false;
				remoteFilePausing = true;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	private int remoteSpeed = 1;
	/**
	 * A negative rate is sent as the minus control with its magnitude. remoteSpeed takes the rate
	 * when the channel request or the player call succeeds.
	 */
	public boolean setRemoteSpeed(int rate){
		try {
			// The player call always runs first, but its result counts only when the channel
			// control request fails.
			int result = player.speed(rate);
			int ctrlResult;
			if(rate<0){
				ctrlResult = source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Minus, rate*-1, 0, 0);
			}else{
				ctrlResult = source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Plus, rate, 0, 0);
			}
			if(ctrlResult == 0){
				remoteSpeed = rate;
				return true;
			}
			if(result>0){
				remoteSpeed = rate;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public int getRemoteSpeed(){
		return remoteSpeed;
	}
	@Override
	public void onTalkingResp(int result) {
	}
	/**
	 * False from the moment a mode request is sent until a mode response arrives, so callers can
	 * block another switch in between.
	 */
	private boolean currentVideoModeEnable = true;
	/**
	 * Sends only when the mode differs and a source exists. The 12-byte body is written in the
	 * order given below. currentVideoMode is updated at send time, not when the response arrives,
	 * so switching from 6 to 7 reports 7 at once.
	 */
	public void setVideoMode(int mode) {
		if(source!=null && mode != currentVideoMode){
			// 请求体: 保留字段(int) + 通道(short) + 保留(short) + 码流模式(int)
			byte[] data = new byte[12];
			NArchive serial = NArchive.createFromBuffer(data, false);
			serial.writeInt(0);
			serial.writeShort((short) item.getChannel());
			serial.writeShort((short) 0);
			serial.writeInt(mode);
			source.getGlnkChannel().sendData(TLV_T_VIDEOMODE_REQ, data);
			currentVideoMode = mode;
			currentVideoModeEnable = false;
		}
	}
	/**
	 * Starts at the SD view mode.
	 */
	private int currentVideoMode = TLV_VIEWMODE_SD;
	public int getCurrentVideoMode() {
		return currentVideoMode;
	}
	public boolean isCurrentVideoModeEnable() {
		return currentVideoModeEnable;
	}
}
