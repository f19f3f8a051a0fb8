/*
 * Hosts the playback screen: a paged grid of video cells, a timeline, split and speed selectors,
 * and a row of seven toggle buttons that act on the selected cell. The whole view tree is rebuilt
 * on every orientation change. init copies checked states, visibility, the timeline centre and
 * zoom mode from the old views into the new ones, while the grid adapter and checkbox array are
 * kept. A handler loop, started in onResume and stopped in onPause, refreshes the timeline and the
 * play/pause toggle every 500 ms. Button and grid clicks all land in onClick, which switches on
 * view ids, and lists of channel children posted on the EventBus are added to the grid.
 */
package com.jaldezo.monitor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.activity.ChannelListPlayBackActivity;
import com.jaldezo.monitor.pagerdraggrid.OnPageChangedListener;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.Child;
import com.jaldezo.monitor.pagerdraggrid.example.LivePagedDropGridAdapter;
import com.jaldezo.monitor.ui.component.PageIndicatorsView;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TimeBar;
import com.jaldezo.monitor.ui.component.TouchInterceptLayout;
import com.jaldezo.monitor.util.ViewUtil;

import de.greenrobot.event.EventBus;

import glnk.media.AViewRenderer;

import java.util.ArrayList;

public class FragmentPlayback extends FragmentWithListener implements CompoundButton.OnCheckedChangeListener, TimeBar.TimeBarListener {
    /**
     * Set by every constructor call, so the static query below reads the most recently created
     * fragment.
     */
    private static FragmentPlayback instance;

    /**
     * Reports whether any currently playing cell holds the device number gid. If no fragment
     * exists yet, or the adapter or its list is null, the resulting exception is caught and false
     * is returned.
     */
    public static boolean isDevicePlaying(String gid) {
        try {
            ArrayList<Child> children = instance.getCurrentPlayChildren();
            for (Child child : children) {
                if (gid.equals(child.getDevno())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public FragmentPlayback() {
        instance = this;
    }

    PagedDragDropGrid gridview;
    /**
     * UI
     */
    LinearLayout rootLayout;
    FrameLayout topControlBar;// UI 顶部指示栏
    RelativeLayout bottomToolBar; // UI 底部工具栏
    TouchInterceptLayout gridview_container;

    ViewGroup upBarTimer;
    TimeBar timeBar;
    RadioGroup upBarPageChooser;// 解码窗口切换工具条
    RadioGroup upBarSpeed;// 回放速率切换工具
    /** -------------------------------------------------以上为可分离的UI布局-------------------------------------------------------------- */
    CheckBox[] checkBoxs; // 功能按钮
    PageIndicatorsView indicatorsView;
    LivePagedDropGridAdapter gridAdapter;
    /**
     * Set from the orientation on each rebuild; bars auto-hide only while this is true.
     */
    boolean isLand = true; // 是否横屏

    boolean isBarShowing = true; // 状态栏是否展示
    // 明亮 UI
    int[] btoIDs = { R.drawable.liveview_capturepic_selector,
            R.drawable.playback_cut_s, // 录像
            R.drawable.playback_playpause_s, // 暂停播放
            R.drawable.playback_speed_one_s, // 播放速度
            R.drawable.liveview_stop_selector,
            R.drawable.liveview_sound_selector, R.drawable.liveview_enlarge_selector };
    // 黑色 全屏UI
    int[] btoIDsland = { R.drawable.landscape_capturepic_selector,
            R.drawable.fullscreen_playback_cut_s, // 录像
            R.drawable.fullscreen_playback_playpause_s, // 暂停播放
            R.drawable.fullscreen_playback_speed_one_s, // 播放速度
            R.drawable.landscape_stop_selector,
            R.drawable.landscape_sound_selector,
            R.drawable.landscape_enlarge_selector };


    /**
     * 记录上一次点击的空间，双击Item切换到单屏或者四分屏
     */
    private View lastClickedView;
    /**
     * Time of the last single click on lastClickedView; a second click on the same cell within 500
     * ms counts as a double click.
     */
    private long lastClickTimeMills = 0L;// 点击处理
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Message 0 hides the bars, but only in landscape. Message 1 shows them. Message 2
        // refreshes the timeline and the play/pause toggle, then reposts itself 500 ms later, so
        // it runs as a loop until onPause removes it.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 隐藏toolBar
                    if (isLand) {
                        showBar(false);
                    }
                    break;
                case 1:// 显示toolBar
                    showBar(true);
                    break;
                case 2:// 刷新播放进度
                    // A failure in one refresh is printed and swallowed so the loop keeps
                    // rescheduling.
                    try {
                        refreshTimeBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resetPlayPause();
                    handler.sendEmptyMessageDelayed(2,500);
                    break;
                default:
                    break;
            }
        }
    };

    public ArrayList<Child> getCurrentPlayChildren() {
        // Null until init has created the adapter; isDevicePlaying relies on its exception handler
        // for that case.
        return gridAdapter != null ? gridAdapter.getCurrentPlayChildren() : null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootLayout must exist before onConfigurationChanged, which clears it and adds the
        // inflated layout. That call also runs init, which creates the gridview and gridAdapter
        // used on the next lines.
        rootLayout = new LinearLayout(getActivity());
        EventBus.getDefault().register(this);
        onConfigurationChanged(getResources().getConfiguration());
        // The first cell of the first page starts as the selected cell, so toolbar actions have a
        // target from the start.
        gridAdapter.currentChooseItem = (PlayItemContainer) gridview.getView(
                0, 0);
        gridAdapter.currentChooseItem.setChecked(true);
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        // Stops playback and resets the page indicator to page 0 before the view goes;
        // unregistering here pairs with the register in onCreateView.
        gridAdapter.stopPlay();
        gridview.notifyDataSetChanged();
        indicatorsView.setPageInfo(0, gridAdapter.pageCount());
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the 500 ms refresh loop while the fragment is paused.
        handler.removeMessages(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the refresh loop; because onPause removes message 2, a single loop runs per
        // resume.
        handler.sendEmptyMessage(2);
    }

    /**
     * init 初始化播放布局
     *
     * @param rootView
     * @param land
     */
    private void init(View rootView, boolean land) {
        // Rebuilds every field from the freshly inflated layout. Each block reads the old view,
        // still held in the field from the previous orientation, before replacing it, so user
        // state survives the rotation. On the first call the fields are null and defaults apply.
        topControlBar = (FrameLayout) rootView
                .findViewById(R.id.liveview_controlbar);
        bottomToolBar = (RelativeLayout) rootView
                .findViewById(R.id.toolbar_container);

        showBar(true);
        /**
         * 初始化Split选择
         */
        RadioGroup upBarPageChooserNew = (RadioGroup) rootView
                .findViewById(R.id.liveview_splite_page_frame);
        // 保存上一次的选择状态
        if (upBarPageChooser != null) {
            upBarPageChooserNew.check(upBarPageChooser.getCheckedRadioButtonId());
            upBarPageChooserNew.setVisibility(upBarPageChooser.getVisibility());
        } else {
            // The four-cell split is the default on first build.
            upBarPageChooserNew.check(R.id.liveview_page_four_img);
        }
        upBarPageChooser = upBarPageChooserNew;
        /**
         * 回放时间轴
         */
        ViewGroup upBarTimerNew = (ViewGroup) rootView
                .findViewById(R.id.liveview_playback_timebar_frame);
        if (upBarTimer != null) {
            upBarTimerNew.setVisibility(upBarTimer.getVisibility());
        }
        upBarTimer = upBarTimerNew;

        /**
         * 初始化 Timebar
         */
        TimeBar timeBarNew = (TimeBar) rootView.findViewById(R.id.playback_timebar);
        // 保存时间轴
        if (timeBar != null) {
            // Keeps the timeline at the same moment across the rebuild.
            timeBarNew.setCenterTime(timeBar.getCenterTime());
        }
        timeBar = timeBarNew;
        // 横竖屏 主题颜色
        if (land) {
            // Only landscape changes the text colour; portrait keeps the layout's default.
            timeBar.setTextColor(Color.WHITE);
        }
        timeBar.setTimeBarListener(this);
        /**
         * 初始化播放倍速Bar
         */
        RadioGroup upBarSpeedNew = (RadioGroup) rootView
                .findViewById(R.id.playback_speed_bar_layout);
        // 保存倍速Bar
        if (upBarSpeed != null) {
            upBarSpeedNew.setVisibility(upBarSpeed.getVisibility());
            upBarSpeedNew.check(upBarSpeed.getCheckedRadioButtonId());
        }
        upBarSpeed = upBarSpeedNew;

        indicatorsView = (PageIndicatorsView) rootView
                .findViewById(R.id.liveview_pageindicator);
        // 横竖屏 主题颜色
        if (land) {
            // Colours are ARGB: alpha 0xbb over white in landscape and over black in portrait.
            indicatorsView.setTextColor(0xbbffffff);
        } else {
            indicatorsView.setTextColor(0xbb000000);
        }
        /**
         * 底部工具栏初始化
         */
        LinearLayout scrollInnerLayout = (LinearLayout) rootView
                .findViewById(R.id.base_toolbar_inner_layout);
        HorizontalScrollView view = (HorizontalScrollView) rootView
                .findViewById(R.id.base_toolbar);

        // Each toolbar button is 72 dp wide, converted to pixels, and fills the bar's height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewUtil.dip2px(getActivity(), 72), LinearLayout.LayoutParams.MATCH_PARENT);
        // The array is created once and kept across rebuilds so the old checkboxes' states can be
        // copied.
        if (checkBoxs == null) {
            checkBoxs = new CheckBox[btoIDs.length];
        }
        for (int i = 0; i < btoIDs.length; i++) {
            CheckBox cBox = new CheckBox(getActivity());
            if (land) {
                cBox.setButtonDrawable(btoIDsland[i]);
            } else {
                cBox.setButtonDrawable(btoIDs[i]);
            }
            // The id is the portrait drawable id even in landscape, which keeps onClick's cases
            // independent of orientation.
            cBox.setId(btoIDs[i]);
            cBox.setOnClickListener(this);
            cBox.setLayoutParams(layoutParams);
            // Carries over the old checked state; on first build only the stop button at index 4
            // starts checked.
            if (checkBoxs[i] != null) {
                cBox.setChecked(checkBoxs[i].isChecked());
            } else if (i == 4) {
                cBox.setChecked(true);
            }
            checkBoxs[i] = cBox;
            scrollInnerLayout.addView(cBox);
        }

        // 横竖屏切换重建布局时，记录之前是否已经是ZOOM状态
        boolean isInZoomMode = false;
        // Read before the field is replaced, because the new container starts out of zoom mode.
        if (gridview_container != null) {
            isInZoomMode = gridview_container.isInterceptZoom();
        }

        // TouchInterceptLayout 手势处理
        gridview_container = (TouchInterceptLayout) rootView
                .findViewById(R.id.gridview_container);

        // Clears the old grid's children before switching to the new grid. The adapter is kept and
        // pointed at the new grid, so its data outlives the rebuild.
        if (gridview != null) {
            gridview.removeAllViews();
        }
        gridview = (PagedDragDropGrid) rootView.findViewById(R.id.gridview);
        if (gridAdapter == null) {
            gridAdapter = new LivePagedDropGridAdapter(getActivity(), gridview);
        } else {
            gridAdapter.setGridView(gridview);
        }
        gridview.setAdapter(gridAdapter);
        gridview.setClickListener(this);
        gridview.setBackgroundColor(Color.LTGRAY);
        // Keeps the indicator in step when the user changes page or the page count changes.
        gridview.setOnPageChangedListener(new OnPageChangedListener() {
            @Override
            public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {
                indicatorsView.setPageInfo(newPageNumber, gridAdapter.pageCount());
            }

            @Override
            public void onPageSizeChanged(PagedDragDropGrid sender, int newPageSize) {
                indicatorsView.setPageInfo(gridview.currentPage(),
                        gridAdapter.pageCount());
            }

        });
        // Split 选择监听
        upBarPageChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the split button to the adapter's page argument: one gives 1, four gives 2,
                // nine gives 3 and sixteen gives 4. The grid is then redrawn and the indicator
                // recounted.
                switch (checkedId) {
                    case R.id.liveview_page_one_img: {
                        gridAdapter.resetPages(1);
                    }
                    break;
                    case R.id.liveview_page_four_img: {
                        gridAdapter.resetPages(2);
                    }
                    break;
                    case R.id.liveview_page_nine_img: {
                        gridAdapter.resetPages(3);
                    }
                    break;
                    case R.id.liveview_page_sixteen_img: {
                        gridAdapter.resetPages(4);
                    }
                    break;
                }
                gridview.notifyDataSetChanged();
                indicatorsView.setPageInfo(gridview.currentPage(),
                        gridAdapter.pageCount());
            }
        });
        // 播放倍速选择监听
        upBarSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The ids map to -4, -2, 1, 2 and 4 for quarter, half, one, double and fourfold;
                // an unknown id leaves 0. The speed is sent only if the selected cell is playing a
                // remote file.
                int speed = 0;
                switch (checkedId) {
                    case R.id.playback_speed_quarter:
                        speed = -4;
                        break;

                    case R.id.playback_speed_half:
                        speed = -2;
                        break;

                    case R.id.playback_speed_one:
                        speed = 1;
                        break;

                    case R.id.playback_speed_double:
                        speed = 2;
                        break;

                    case R.id.playback_speed_fourfold:
                        speed = 4;
                        break;
                }
                if (gridAdapter.currentChooseItem != null
                        && gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
                    gridAdapter.currentChooseItem.setRemoteSpeed(speed);
                }
            }
        });

        indicatorsView.setPageInfo(gridview.currentPage(),
                gridAdapter.pageCount());
        gridAdapter.setEmptyIndicator(checkBoxs[4]);
        // 重建前处于ZOOM状态时重新进入ZOOM
        if (isInZoomMode) {
            // performClick on a CheckBox toggles it before calling onClick. Unchecking it first
            // therefore makes the enlarge case run with isChecked true, which re-enters zoom.
            checkBoxs[6].setChecked(false);
            checkBoxs[6].performClick();
        }
    }


    /**
     * 播放状态UI点击事件 处理
     */
    @Override
    public void onClick(View v) {
        // A CheckBox reaching here has already been toggled by the click, so isChecked gives its
        // new state.
        switch (v.getId()) {
            case R.drawable.liveview_alarm_selector: { // 回看模式不使用报警设备

            }
            break;
            case R.drawable.liveview_capturepic_selector: { // 截屏
                if (gridAdapter.currentChooseItem != null) {
                    gridAdapter.currentChooseItem.doCapture();
                }
            }
            break;
            case R.drawable.liveview_enlarge_selector: { // zoom mode
                CheckBox checkBox = (CheckBox) v;
                // Zoom needs a selected cell that is connected and playing a remote file;
                // otherwise the toggle is reverted. Entering zoom hides the split and speed bars
                // and forces the one-cell split.
                if (checkBox.isChecked()) {
                    if (gridAdapter.currentChooseItem == null
                            || !gridAdapter.currentChooseItem.isConnected()
                            || !gridAdapter.currentChooseItem
                            .isRemoteFilePlaying()) {
                        ((CheckBox) v).setChecked(false);
                        return;
                    }
                    upBarPageChooser.setVisibility(View.INVISIBLE);
                    checkBoxs[3].setChecked(false);
                    upBarSpeed.setVisibility(View.GONE);
                    upBarPageChooser.check(R.id.liveview_page_one_img);
                    gridview_container.setInterceptZoom(true);
                    AViewRenderer renderer = gridAdapter.currentChooseItem
                            .getVideoRenderer();
                    WindowManager wm = (WindowManager) getActivity()
                            .getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    // Passes the renderer's matrix and video size to the touch layer. Width is the
                    // screen width less 2 px and 1 dp. Height is three quarters of the screen
                    // width, e.g. a 1080 px wide screen gives 1080*12/16 = 810.
                    gridview_container.setMatrix(renderer.getMatrix(), width - 2
                                    - ViewUtil.dip2px(getActivity(), 1), width * 12 / 16,
                            renderer.getVideoWidth(), renderer.getVideoHeight(),
                            gridAdapter.currentChooseItem.getTop(), null);
                } else {
                    gridview_container.setInterceptZoom(false);
                }
            }
            break;
            case R.drawable.liveview_sound_selector: {// 声音
                if (gridAdapter.currentChooseItem != null) {
                    gridAdapter.currentChooseItem.doTrack(((CheckBox) v));
                } else {
                    ((CheckBox) v).setChecked(false);
                }
            }
            break;
            case R.drawable.liveview_stop_selector: {// 停止播放|重新播放
                // The stop toggle's new state picks the action. Checked calls stopPlay and shows
                // page 0 of 1; unchecked calls rePlay and recounts pages. Either way the toolbar
                // returns to its idle state.
                if (checkBoxs[4].isChecked() ) {
                    gridAdapter.stopPlay();
                    gridview.notifyDataSetChanged();
                    indicatorsView.setPageInfo(0, 1);
                } else {
                    gridAdapter.rePlay();
                    gridview.notifyDataSetChanged();
                    indicatorsView.setPageInfo(0, gridAdapter.pageCount());
                }
                resetToolBar();
            }
            break;
            case R.drawable.playback_cut_s: { //录像
                if (gridAdapter.currentChooseItem != null) {
                    gridAdapter.currentChooseItem.doRecord(((CheckBox) v));
                } else {
                    ((CheckBox) v).setChecked(false);
                }
            }
            break;
            case R.drawable.playback_playpause_s: { // 播放暂停改变
                CheckBox checkBox = (CheckBox) v;
                // With no connected selected cell, the toggle is forced back to unchecked. Checked
                // asks to pause: if the cell was playing and remotePause returns false, the toggle
                // is unchecked again. Unchecked asks to resume: if the cell was not playing and
                // remoteResume returns false, it is checked again.
                if (gridAdapter.currentChooseItem == null
                        || !gridAdapter.currentChooseItem.isConnected()) {
                    checkBox.setChecked(false);
                } else {
                    if (checkBox.isChecked()) {// 暂停
                        if (gridAdapter.currentChooseItem.isRemoteFilePlaying()
                                && !gridAdapter.currentChooseItem.remotePause()) {
                            checkBox.setChecked(false);
                        }
                    } else {
                        if (!gridAdapter.currentChooseItem.isRemoteFilePlaying()
                                && !gridAdapter.currentChooseItem.remoteResume()) {
                            checkBox.setChecked(true);
                        }
                    }
                }
            }
            break;
            case R.drawable.playback_speed_one_s: {// 播放速度 切换
                // Checked shows the speed bar in place of the timeline; unchecked brings the
                // timeline back. Both leave zoom mode and clear the enlarge toggle.
                if (checkBoxs[3].isChecked()) {
                    upBarTimer.setVisibility(View.GONE);
                    upBarPageChooser.setVisibility(View.GONE);
                    upBarSpeed.setVisibility(View.VISIBLE);
                } else {
                    upBarTimer.setVisibility(View.VISIBLE);
                    upBarPageChooser.setVisibility(View.GONE);
                    upBarSpeed.setVisibility(View.GONE);
                }
                gridview_container.setInterceptZoom(false);
                checkBoxs[6].setChecked(false);
            }
            break;
            case R.id.action_right_bto: { // Top导航栏回放图标点击事件
                Intent intent = new Intent(getActivity(),
                        ChannelListPlayBackActivity.class);
                // The currently playing children are passed as the "beans" extra to the channel
                // list.
                intent.putExtra("beans", gridAdapter.getCurrentPlayChildren());
                startActivity(intent);
            }
            break;
            default: { // GridView Item 点击事件
                if (v instanceof PlayItemContainer) {
                    PlayItemContainer playItemContainer = (PlayItemContainer) v;
                    // A second click on the same cell within 500 ms toggles between the one-cell
                    // and four-cell split. The stored time is not updated on a double click, so
                    // the window is always measured from the first click.
                    if (lastClickedView == playItemContainer
                            && System.currentTimeMillis() - lastClickTimeMills < 500) {
                        if (upBarPageChooser.getCheckedRadioButtonId() == R.id.liveview_page_one_img) {
                            upBarPageChooser.check(R.id.liveview_page_four_img);
                        } else {
                            upBarPageChooser.check(R.id.liveview_page_one_img);
                        }
                    } else {
                        lastClickTimeMills = System.currentTimeMillis();
                        lastClickedView = playItemContainer;
                    }
                    // Selecting another cell unchecks the old one and resets the toolbar and speed
                    // bar for the new cell. Clicking the selected cell again toggles the bars in
                    // landscape.
                    if (playItemContainer != gridAdapter.currentChooseItem) {
                        gridAdapter.currentChooseItem.setChecked(false);
                        gridAdapter.currentChooseItem = (PlayItemContainer) v;
                        resetToolBar();
                        resetSpeedCheck();
                    } else {
                        if (isLand) {
                            showBar(!isBarShowing);
                        }
                    }
                    Child item = gridAdapter.currentChooseItem.getItem();
                    // An empty cell opens the channel list so a channel can be chosen; the cell's
                    // own click handler still runs afterwards.
                    if (item == null || item.isEmpty()) {
                        Intent intent = new Intent(getActivity(),
                                ChannelListPlayBackActivity.class);
                        intent.putExtra("beans",
                                gridAdapter.getCurrentPlayChildren());
                        startActivity(intent);
                    }
                    gridAdapter.currentChooseItem.click(getActivity());
                }
            }
            break;
        }
    }

    /**
     * 重置ToolBar
     */
    private void resetToolBar() {
        // Returns the bottom bar to its idle layout: the record, speed and sound toggles are off,
        // the timeline is shown, the split and speed bars are hidden and zoom is off. The
        // play/pause toggle is then matched to the selected cell.
        checkBoxs[1].setChecked(false);
        upBarTimer.setVisibility(View.VISIBLE);
        upBarPageChooser.setVisibility(View.GONE);
        upBarSpeed.setVisibility(View.GONE);
        indicatorsView.setPageInfo(gridview.currentPage(),
                gridAdapter.pageCount());
        checkBoxs[3].setChecked(false);// 播放速度
        checkBoxs[5].setChecked(false);// 声音关闭
        gridview_container.setInterceptZoom(false);
        resetPlayPause();
    }

    /**
     * 重置播放速率菜单UI
     */
    private void resetSpeedCheck() {
        // Inverse of the speed listener's mapping. A cell that is not playing, or a speed outside
        // the five values, selects normal speed. When the selection changes, check fires that
        // listener, which sends the same speed back to the cell.
        if (gridAdapter.currentChooseItem != null
                && gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
            switch (gridAdapter.currentChooseItem.getRemoteSpeed()) {
                case -4:
                    upBarSpeed.check(R.id.playback_speed_quarter);
                    return;
                case -2:
                    upBarSpeed.check(R.id.playback_speed_half);
                    return;
                case 1:
                    upBarSpeed.check(R.id.playback_speed_one);
                    return;
                case 2:
                    upBarSpeed.check(R.id.playback_speed_double);
                    return;
                case 4:
                    upBarSpeed.check(R.id.playback_speed_fourfold);
                    return;
            }
        }
        upBarSpeed.check(R.id.playback_speed_one);
    }

    /**
     * 重置播放暂停toggle
     */
    private void resetPlayPause() {
        // Checked means not playing: the toggle stays checked unless the selected cell is
        // connected and playing a remote file.
        checkBoxs[2].setChecked(true);
        if (gridAdapter.currentChooseItem != null
                && gridAdapter.currentChooseItem.isConnected()
                && gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
            checkBoxs[2].setChecked(false);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ArrayList while the fragment is
     * registered, from onCreateView to onDestroyView. The children are added to the grid adapter.
     */
    public void onEventMainThread(ArrayList<Child> children) {
        gridAdapter.addChildren(children);
    }


    /**
     * Checkbox taps are handled in onClick; no checkbox in this class gets this method as its
     * checked listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * @Title: refreshTimeBar
     * @Description: 刷新timebar
     * @return void
     * @throws
     */
    private void refreshTimeBar() {
        // Runs every 500 ms from the handler. The file list is refreshed on each run. The centre
        // moves to the playback position only while the cell is connected and playing, so a paused
        // or disconnected cell leaves the timeline where it is.
        if (gridAdapter.currentChooseItem != null) {
            timeBar.setRemoteFiles(gridAdapter.currentChooseItem.getRemoteFiles());
            if (gridAdapter.currentChooseItem.isConnected() && gridAdapter.currentChooseItem.isRemoteFilePlaying())
                timeBar.setCenterTime(gridAdapter.currentChooseItem.getCurrentRemotePosition());
        } else {
            timeBar.setRemoteFiles(null);
            timeBar.postInvalidate();
        }
    }

    /**
     * @param show
     * @return void
     * @throws
     * @Title: showBar
     * @Description: 显示或隐藏顶部指示栏和底部工具栏
     */
    private void showBar(boolean show) {
        // isBarShowing records the result so that a click on the selected cell can toggle the
        // bars.
        if (show) {
            topControlBar.setVisibility(View.VISIBLE);
            bottomToolBar.setVisibility(View.VISIBLE);
        } else {
            topControlBar.setVisibility(View.GONE);
            bottomToolBar.setVisibility(View.GONE);
        }

        isBarShowing = show;
    }

    /**
     * 横竖屏切换，监听页面重建
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A fresh layout is inflated on every change and replaces rootLayout's content, and init
        // then copies state into it from the previous views. Landscape schedules the bars to hide
        // after 2 seconds; portrait keeps them shown.
        View rootView = View.inflate(getActivity(), R.layout.fragment_playback,
                null);
        rootLayout.removeAllViews();
        rootLayout.addView(rootView);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                isLand = true;
                init(rootView, true);
                handler.sendEmptyMessageDelayed(0, 2000);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                isLand = false;
                init(rootView, false);
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
        }
    }

    @Override
    public void onUserTouchDown() {

    }

    @Override
    public void onTimeChoose(long timeMills) {
        // A time picked on the timeline seeks the selected cell; with no selection the pick is
        // ignored.
        if (gridAdapter.currentChooseItem != null) {
            gridAdapter.currentChooseItem.seekRemotePosition(timeMills);
        }
    }


}
