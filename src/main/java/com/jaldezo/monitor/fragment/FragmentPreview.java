/*
 * Hosts a live-view screen: a paged, drag-and-drop grid of video cells, a top bar (layout chooser,
 * PTZ controls, quality choice) and a scrolling bottom toolbar of eight toggle buttons. Each
 * orientation change inflates the whole layout again, and init rebuilds the views. It copies
 * checked and visible states from the previous view references into the new ones, while keeping
 * the same adapter, checkbox array and quality listener. Toolbar buttons, grid cells and PTZ popup
 * buttons all report to onClick, and PTZ mode checkboxes report to onCheckedChanged; both act on
 * the adapter's currentChooseItem. Lists of children posted on the default EventBus are fed into
 * the adapter.
 */
package com.jaldezo.monitor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.ChannelListActivity;
import com.jaldezo.monitor.pagerdraggrid.OnPageChangedListener;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.Child;
import com.jaldezo.monitor.pagerdraggrid.example.LivePagedDropGridAdapter;
import com.jaldezo.monitor.ui.component.PageIndicatorsView;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TouchInterceptLayout;
import com.jaldezo.monitor.ui.component.wheel.NumberPicker;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ViewUtil;

import de.greenrobot.event.EventBus;

import glnk.media.AViewRenderer;

import java.util.ArrayList;

/**
 * Serves as click listener for toolbar checkboxes, grid cells and PTZ buttons, and as
 * checked-change listener for the PTZ mode checkboxes.
 */
public class FragmentPreview extends FragmentWithListener implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Set in onAttach before the superclass call, so it is available when onCreateView and init
	 * build views with it.
	 */
	private Context mActivity;
	/**
	 * Holds the most recently constructed instance; isDevicePlaying reads it without a fragment
	 * reference.
	 */
	private static FragmentPreview instance;

	private FrameLayout topControlBar;
	private RelativeLayout bottomToolBar;

	public FragmentPreview() {
		instance = this;
	}

	/**
	 * Returns true when any child in the grid has a device number equal to gid. A missing
	 * instance, a null adapter (which makes getCurrentPlayChildren return null) or a null gid
	 * throws inside the try, is caught and printed, and yields false.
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

	/**
	 * Returns null until init has created the adapter; callers must handle that.
	 */
	public ArrayList<Child> getCurrentPlayChildren() {
		if (gridAdapter != null) {
			return gridAdapter.getCurrentPlayChildren();
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootLayout must exist before onConfigurationChanged below, which clears it and adds the
		// inflated layout to it.
		rootLayout = new LinearLayout(mActivity);

		// Registration makes onEventMainThread receive ArrayList events on the main thread;
		// onDestroyView unregisters it.
		EventBus.getDefault().register(this);
		// Builds the first layout by running the same path used on rotation, for the current
		// orientation.
		this.onConfigurationChanged(getResources().getConfiguration());

		// Makes the grid view at (0, 0) the selected cell and marks it checked, so toolbar actions
		// have a target from the start.
		gridAdapter.currentChooseItem = (PlayItemContainer) gridview.getView(0, 0);
		gridAdapter.currentChooseItem.setChecked(true);
		return rootLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	LinearLayout rootLayout;
	TouchInterceptLayout gridview_container;
	PagedDragDropGrid gridview;
	LivePagedDropGridAdapter gridAdapter;
	PageIndicatorsView indicatorsView;
	RadioGroup upBarPageChooser;
	RadioGroup upBarQuality;
	ViewGroup upBarPtz;
	/**
	 * Survives rebuilds, so init can copy each button's checked state into its replacement; index
	 * order matches btoIDs.
	 */
	CheckBox[] checkBoxs;

	/**
	 * Created once and reused, so resetQualityCheck can detach and reattach the same listener
	 * around programmatic checks.
	 */
	RadioGroup.OnCheckedChangeListener qualityCheckListener;

	/**
	 * Button order fixes the indexes used everywhere: 0 capture, 1 record, 2 PTZ, 3 quality, 4
	 * stop, 5 sound, 6 voice talk, 7 enlarge. These drawable ids also serve as the checkboxes'
	 * view ids.
	 */
	int[] btoIDs = new int[] { R.drawable.liveview_capturepic_selector, R.drawable.liveview_record_selector,
			R.drawable.liveview_ptz_selector, R.drawable.liveview_quality_selector,
			R.drawable.liveview_stop_selector, R.drawable.liveview_sound_selector,
			R.drawable.liveview_voicetalk_selector, R.drawable.liveview_enlarge_selector };

	/**
	 * Landscape drawables, used only for the button image; the view id always comes from btoIDs,
	 * so onClick matches the same cases in both orientations.
	 */
	int[] btoIDsland = new int[] { R.drawable.landscape_capturepic_selector, R.drawable.landscape_record_selector,
			R.drawable.landscape_ptz_selector, R.drawable.landscape_quality_selector,
			R.drawable.landscape_stop_selector, R.drawable.landscape_sound_selector,
			R.drawable.landscape_voicetalk_selector, R.drawable.landscape_enlarge_selector };

	/**
	 * Tells the handler and grid-cell clicks whether the bars may be hidden; only landscape allows
	 * it.
	 */
	boolean isLand = true;
	boolean isBarShowing = true;

	/**
	 * Rebinds every field to views in a freshly inflated layout. Where an old view reference
	 * exists, its visibility or checked state is copied first, so a rotation keeps the chosen
	 * layout, the open top panel, the quality choice and toolbar toggles.
	 */
	private void init(View rootView, boolean land) {
		topControlBar = (FrameLayout) rootView.findViewById(R.id.liveview_controlbar);
		bottomToolBar = (RelativeLayout) rootView.findViewById(R.id.toolbar_container);

		// Bars always start visible after a rebuild; in landscape the handler hides them later.
		showBar(true);

		RadioGroup upBarPageChooserNew = (RadioGroup) rootView.findViewById(R.id.liveview_splite_page_frame);
		if (upBarPageChooser != null) {
			upBarPageChooserNew.check(upBarPageChooser.getCheckedRadioButtonId());
			upBarPageChooserNew.setVisibility(upBarPageChooser.getVisibility());
		} else {
			// With no earlier state, the four-cell layout is selected.
			upBarPageChooserNew.check(R.id.liveview_page_four_img);
		}
		upBarPageChooser = upBarPageChooserNew;

		ViewGroup upBarPtzNew = (ViewGroup) rootView.findViewById(R.id.liveview_ptz_frame);
		if (upBarPtz != null) {
			upBarPtzNew.setVisibility(upBarPtz.getVisibility());
		}
		upBarPtz = upBarPtzNew;
		// initPtz needs upBarPtz already set to the new view, because it looks up the PTZ
		// checkboxes inside it.
		initPtz(rootView);

		RadioGroup upBarQualityNew = (RadioGroup) rootView.findViewById(R.id.liveview_quality_frame);
		if (upBarQuality != null) {
			upBarQualityNew.setVisibility(upBarQuality.getVisibility());
			upBarQualityNew.check(upBarQuality.getCheckedRadioButtonId());
		}
		upBarQuality = upBarQualityNew;

		indicatorsView = (PageIndicatorsView) rootView.findViewById(R.id.liveview_pageindicator);
		if (land) {
			// Semi-transparent white text over landscape video, semi-transparent black in
			// portrait.
			indicatorsView.setTextColor(0xBBffffff);
		} else {
			indicatorsView.setTextColor(0xBB000000);
		}
		LinearLayout scrollInnerLayout = (LinearLayout) rootView.findViewById(R.id.base_toolbar_inner_layout);
		HorizontalScrollView view = (HorizontalScrollView) rootView.findViewById(R.id.base_toolbar);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtil.dip2px(mActivity, 72),
				LinearLayout.LayoutParams.MATCH_PARENT);

		// The array is created only on first build; later builds read its old checkboxes before
		// overwriting each slot.
		if (checkBoxs == null) {
			checkBoxs = new CheckBox[btoIDs.length];
		}

		for (int i = 0; i < btoIDs.length; i++) {
			CheckBox cBox = new CheckBox(mActivity);
			if (land) {
				cBox.setButtonDrawable(btoIDsland[i]);
			} else {
				cBox.setButtonDrawable(btoIDs[i]);
			}
			cBox.setId(btoIDs[i]);
			cBox.setOnClickListener(this);
			cBox.setLayoutParams(layoutParams);

			// Copies the old button's state. On the very first build only index 4 (stop) starts
			// checked.
			if (checkBoxs[i] != null) {
				cBox.setChecked(checkBoxs[i].isChecked());
			} else {
				if (i == 4) {
					cBox.setChecked(true);
				}
			}
			checkBoxs[i] = cBox;

			scrollInnerLayout.addView(cBox);
		}

		// Zoom state is read from the old container before the field is replaced, so zoom can be
		// restored at the end of init.
		boolean isInZoomMode = false;
		if (gridview_container != null) {
			isInZoomMode = gridview_container.isInterceptZoom();
		}
		gridview_container = (TouchInterceptLayout) rootView.findViewById(R.id.gridview_container);
		// Detaches the old grid's children before the adapter is rebound to the new grid.
		if (gridview != null)
			gridview.removeAllViews();
		gridview = (PagedDragDropGrid) rootView.findViewById(R.id.gridview);

		// The adapter is created once and only pointed at each new grid afterwards, so the cells
		// and selection survive rotation.
		if (gridAdapter == null) {
			gridAdapter = new LivePagedDropGridAdapter(mActivity, gridview);
		} else {
			gridAdapter.setGridView(gridview);
		}

		gridview.setAdapter(gridAdapter);
		gridview.setClickListener(this);
		gridview.setBackgroundColor(Color.LTGRAY);
		gridview.setOnPageChangedListener(new OnPageChangedListener() {

			@Override
			public void onPageSizeChanged(PagedDragDropGrid sender, int newPageSize) {
				indicatorsView.setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
			}

			@Override
			public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {
				indicatorsView.setPageInfo(newPageNumber, gridAdapter.pageCount());
			}

		});

		// The one, four, nine and sixteen layout ids pass 1, 2, 3 and 4 to resetPages; the grid is
		// then refreshed and the page indicator recomputed.
		upBarPageChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {

				case R.id.liveview_page_one_img:
					gridAdapter.resetPages(1);
					break;
				case R.id.liveview_page_four_img:
					gridAdapter.resetPages(2);
					break;
				case R.id.liveview_page_nine_img:
					gridAdapter.resetPages(3);
					break;
				case R.id.liveview_page_sixteen_img:
					gridAdapter.resetPages(4);
					break;
				}
				gridview.notifyDataSetChanged();
				indicatorsView.setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
			}

		});

		if (qualityCheckListener == null) {
			// Maps the chosen quality radio to a video mode and applies it to the selected cell.
			// With no checked radio, mode stays 0.
			qualityCheckListener = new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int mode = 0;
					switch (checkedId) {
					case R.id.quality_low: // low
						mode = PlayItemContainer.TLV_VIEWMODE_LLD;
						break;
					case R.id.quality_clear: // clear
						mode = PlayItemContainer.TLV_VIEWMODE_SD;
						break;
					case R.id.quality_high: // high
						mode = PlayItemContainer.TLV_VIEWMODE_HD;
						break;
					case R.id.quality_fluent: // mid
						mode = PlayItemContainer.TLV_VIEWMODE_LD;
						break;

					}
					if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {

						// If the cell rejects mode changes and the choice differs from its current
						// mode, the radio is set back to the cell's real mode.
						if (gridAdapter.currentChooseItem.isCurrentVideoModeEnable()) {
							gridAdapter.currentChooseItem.setVideoMode(mode);
						} else {
							if (gridAdapter.currentChooseItem.getCurrentVideoMode() != mode) {
								resetQualityCheck();
							}
						}
					} else {
						// Without a connected cell the radio falls back to clear. That check calls
						// this listener once more, which takes the same branch, and the second
						// check of the same id makes no further call.
						upBarQuality.check(R.id.quality_clear);
						return;
					}
				}
			};
		}

		upBarQuality.setOnCheckedChangeListener(qualityCheckListener);

		indicatorsView.setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
		gridAdapter.setEmptyIndicator(checkBoxs[4]); // 如果为空，尝试通知控制工具栏

		// Restores zoom after rotation: unchecking first makes performClick toggle the box back to
		// checked and then run the enlarge branch of onClick.
		if (isInZoomMode) {
			checkBoxs[7].setChecked(false);
			checkBoxs[7].performClick();
		}

	}

	/**
	 * Keeps the three pickers at 256 or below after scrolling. For example 2, 9, 9 reads as 299,
	 * so tens and ones are reset, giving 256.
	 */
	NumberPicker.OnSelectListener onSelectListener = new NumberPicker.OnSelectListener() {

		@Override
		public void endSelect(int id, String text) {
			String current = hundred_picker_view.getSelectedText() + ten_picker_view.getSelectedText()
					+ one_picker_view.getSelectedText();
			// parseInt needs each picker to return one digit text; the hundreds picker is limited
			// to 0 to 2 in initPtz.
			int number = Integer.parseInt(current);
			if (number > 256) {
				ten_picker_view.setDefault(5);
				one_picker_view.setDefault(6);
			}
		}

		@Override
		public void selecting(int id, String text) {

		}
	};

	NumberPicker hundred_picker_view;
	NumberPicker ten_picker_view;
	NumberPicker one_picker_view;

	LinearLayout ptz_pop_focal_length_frame;
	LinearLayout ptz_pop_focus_frame;
	LinearLayout ptz_pop_aperture_frame;
	LinearLayout ptz_pop_preset_frame;

	ImageButton ptz_pop_focal_length_add;
	ImageButton ptz_pop_focal_length_subtract;
	ImageButton ptz_pop_focus_add;
	ImageButton ptz_pop_focus_subtract;
	ImageButton ptz_pop_aperture_add;
	ImageButton ptz_pop_aperture_subtract;

	Button ptz_pop_preset_set;
	Button ptz_pop_preset_del;
	Button ptz_pop_preset_get;

	CheckBox ptz_auto;
	CheckBox ptz_focal_length;
	CheckBox ptz_focus;
	CheckBox ptz_aperture;
	CheckBox ptz_preset_point;

	/**
	 * When older PTZ checkboxes exist, they are unchecked first so their popups close and
	 * auto-move interception is turned off before the new views replace them.
	 */
	private void initPtz(View rootView) {
		if (ptz_auto != null) {
			resetPtzBar();
		}

		ptz_pop_focal_length_frame = (LinearLayout) rootView.findViewById(R.id.ptz_pop_focal_length_frame);
		ptz_pop_focus_frame = (LinearLayout) rootView.findViewById(R.id.ptz_pop_focus_frame);
		ptz_pop_aperture_frame = (LinearLayout) rootView.findViewById(R.id.ptz_pop_aperture_frame);
		ptz_pop_preset_frame = (LinearLayout) rootView.findViewById(R.id.ptz_pop_preset_frame);

		ptz_pop_focal_length_add = (ImageButton) rootView.findViewById(R.id.ptz_pop_focal_length_add);
		ptz_pop_focal_length_subtract = (ImageButton) rootView.findViewById(R.id.ptz_pop_focal_length_subtract);
		ptz_pop_focus_add = (ImageButton) rootView.findViewById(R.id.ptz_pop_focus_add);
		ptz_pop_focus_subtract = (ImageButton) rootView.findViewById(R.id.ptz_pop_focus_subtract);
		ptz_pop_aperture_add = (ImageButton) rootView.findViewById(R.id.ptz_pop_aperture_add);
		ptz_pop_aperture_subtract = (ImageButton) rootView.findViewById(R.id.ptz_pop_aperture_subtract);

		ptz_pop_focal_length_add.setOnClickListener(this);
		ptz_pop_focal_length_subtract.setOnClickListener(this);
		ptz_pop_focus_add.setOnClickListener(this);
		ptz_pop_focus_subtract.setOnClickListener(this);
		ptz_pop_aperture_add.setOnClickListener(this);
		ptz_pop_aperture_subtract.setOnClickListener(this);

		hundred_picker_view = (NumberPicker) rootView.findViewById(R.id.hundred_picker_view);
		ten_picker_view = (NumberPicker) rootView.findViewById(R.id.ten_picker_view);
		one_picker_view = (NumberPicker) rootView.findViewById(R.id.one_picker_view);

		// Only the hundreds digit gets data here, limiting it to 0, 1 or 2 so the three-digit
		// value stays under 300.
		ArrayList<String> stringData = new ArrayList<String>();
		stringData.add("0");
		stringData.add("1");
		stringData.add("2");
		hundred_picker_view.setData(stringData);
		hundred_picker_view.setOnSelectListener(onSelectListener);
		ten_picker_view.setOnSelectListener(onSelectListener);
		one_picker_view.setOnSelectListener(onSelectListener);

		ptz_pop_preset_set = (Button) rootView.findViewById(R.id.ptz_pop_preset_set);
		ptz_pop_preset_del = (Button) rootView.findViewById(R.id.ptz_pop_preset_del);
		ptz_pop_preset_get = (Button) rootView.findViewById(R.id.ptz_pop_preset_get);

		ptz_pop_preset_set.setOnClickListener(this);
		ptz_pop_preset_del.setOnClickListener(this);
		ptz_pop_preset_get.setOnClickListener(this);

		// These come from upBarPtz, so init must assign the new upBarPtz before calling this
		// method.
		ptz_auto = (CheckBox) upBarPtz.findViewById(R.id.ptz_auto);
		ptz_focal_length = (CheckBox) upBarPtz.findViewById(R.id.ptz_focal_length);
		ptz_focus = (CheckBox) upBarPtz.findViewById(R.id.ptz_focus);
		ptz_aperture = (CheckBox) upBarPtz.findViewById(R.id.ptz_aperture);
		ptz_preset_point = (CheckBox) upBarPtz.findViewById(R.id.ptz_preset_point);

		ptz_auto.setOnCheckedChangeListener(this);
		ptz_focal_length.setOnCheckedChangeListener(this);
		ptz_focus.setOnCheckedChangeListener(this);
		ptz_aperture.setOnCheckedChangeListener(this);
		ptz_preset_point.setOnCheckedChangeListener(this);
	}

	/**
	 * Builds the preset number from the three picker digits and caps it. For example 2, 6, 0 gives
	 * 260, which resets the pickers and returns 256; 0, 4, 2 returns 42.
	 */
	private int getPresetNumber() {
		String current = hundred_picker_view.getSelectedText() + ten_picker_view.getSelectedText()
				+ one_picker_view.getSelectedText();
		int number = Integer.parseInt(current);
		if (number > 256) {
			ten_picker_view.setDefault(5);
			one_picker_view.setDefault(6);
			number = 256;
		}
		return number;
	}

	/**
	 * Each uncheck passes through onCheckedChanged, which hides the matching popup or ends move
	 * interception.
	 */
	private void resetPtzBar() {
		ptz_auto.setChecked(false);
		ptz_focal_length.setChecked(false);
		ptz_focus.setChecked(false);
		ptz_aperture.setChecked(false);
		ptz_preset_point.setChecked(false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.ptz_auto:
			if (isChecked) {
				ptz_focal_length.setChecked(false);
				ptz_focus.setChecked(false);
				ptz_aperture.setChecked(false);
				ptz_preset_point.setChecked(false);
				// Auto mode lets the grid container capture drag gestures and apply them to the
				// selected cell.
				gridview_container.setInterceptMove(true);
				gridview_container.setItemContainer(gridAdapter.currentChooseItem);
			} else {
				gridview_container.setInterceptMove(false);
			}
			break;
		case R.id.ptz_focal_length:
			if (isChecked) {
				ptz_pop_focal_length_frame.setVisibility(View.VISIBLE);
				ptz_auto.setChecked(false);
				ptz_focus.setChecked(false);
				ptz_aperture.setChecked(false);
				ptz_preset_point.setChecked(false);
			} else {
				ptz_pop_focal_length_frame.setVisibility(View.GONE);
			}
			break;
		case R.id.ptz_focus:
			if (isChecked) {
				ptz_pop_focus_frame.setVisibility(View.VISIBLE);
				ptz_auto.setChecked(false);
				ptz_focal_length.setChecked(false);
				ptz_aperture.setChecked(false);
				ptz_preset_point.setChecked(false);
			} else {
				ptz_pop_focus_frame.setVisibility(View.GONE);
			}
			break;
		case R.id.ptz_aperture:
			if (isChecked) {
				ptz_pop_aperture_frame.setVisibility(View.VISIBLE);
				ptz_auto.setChecked(false);
				ptz_focal_length.setChecked(false);
				ptz_focus.setChecked(false);
				ptz_preset_point.setChecked(false);
			} else {
				ptz_pop_aperture_frame.setVisibility(View.GONE);
			}
			break;
		case R.id.ptz_preset_point:
			if (isChecked) {
				ptz_pop_preset_frame.setVisibility(View.VISIBLE);
				ptz_auto.setChecked(false);
				ptz_focal_length.setChecked(false);
				ptz_focus.setChecked(false);
				ptz_aperture.setChecked(false);
			} else {
				ptz_pop_preset_frame.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Together with lastClickTimeMills, detects a second click on the same cell within 500 ms.
	 */
	private View lastClickedView;
	private long lastClickTimeMills = 0L;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.drawable.liveview_capturepic_selector:
			if (gridAdapter.currentChooseItem != null) {
				gridAdapter.currentChooseItem.doCapture();
			}
			break;
		case R.drawable.liveview_record_selector:
			if (gridAdapter.currentChooseItem != null) {
				// The record, sound and talk handlers receive the checkbox itself; with no
				// selected cell the toggle is undone instead.
				gridAdapter.currentChooseItem.doRecord((CheckBox) v);
			} else {
				((CheckBox) v).setChecked(false);

			}
			break;
		case R.drawable.liveview_ptz_selector:
			// PTZ opens only for a connected cell. Opening hides the other top panels and forces
			// the single-cell layout through the page chooser listener; closing restores the
			// chooser and clears PTZ modes.
			if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
				if (checkBoxs[2].isChecked()) {
					upBarPageChooser.setVisibility(View.GONE);
					upBarPtz.setVisibility(View.VISIBLE);
					upBarQuality.setVisibility(View.GONE);
					upBarPageChooser.check(R.id.liveview_page_one_img);
				} else {
					upBarPageChooser.setVisibility(View.VISIBLE);
					upBarPtz.setVisibility(View.GONE);
					resetPtzBar();
					upBarQuality.setVisibility(View.GONE);
				}
				checkBoxs[3].setChecked(false);

			} else {
				((CheckBox) v).setChecked(false);
			}
			// Any PTZ toggle, even a refused one, ends zoom and unchecks enlarge.
			gridview_container.setInterceptZoom(false);
			checkBoxs[7].setChecked(false);
			break;
		case R.drawable.liveview_quality_selector:
			// Quality and PTZ share the top bar, so opening one always closes the other and ends
			// zoom.
			if (checkBoxs[3].isChecked()) {
				upBarPageChooser.setVisibility(View.GONE);
				upBarQuality.setVisibility(View.VISIBLE);
				upBarPtz.setVisibility(View.GONE);
			} else {
				upBarPageChooser.setVisibility(View.VISIBLE);
				upBarQuality.setVisibility(View.GONE);
				upBarPtz.setVisibility(View.GONE);
			}
			resetPtzBar();
			checkBoxs[2].setChecked(false);
			gridview_container.setInterceptZoom(false);
			checkBoxs[7].setChecked(false);
			break;
		case R.drawable.liveview_stop_selector:
			// Checked stops all playback and shows one page; unchecked restarts play and shows the
			// adapter's page count. Both then reset the other toolbar toggles.
			if (checkBoxs[4].isChecked()) {
				gridAdapter.stopPlay();
				gridview.notifyDataSetChanged();
				indicatorsView.setPageInfo(0, 1);
			} else {
				gridAdapter.rePlay();
				gridview.notifyDataSetChanged();
				indicatorsView.setPageInfo(0, gridAdapter.pageCount());
			}
			resetToolBar();
			break;
		case R.drawable.liveview_sound_selector:
			if (gridAdapter.currentChooseItem != null) {
				gridAdapter.currentChooseItem.doTrack((CheckBox) v);
			} else {
				((CheckBox) v).setChecked(false);
			}
			break;
		case R.drawable.liveview_voicetalk_selector:
			if (gridAdapter.currentChooseItem != null) {
				gridAdapter.currentChooseItem.doTalk((CheckBox) v, checkBoxs[5]);
			} else {
				((CheckBox) v).setChecked(false);
			}
			break;
		case R.drawable.liveview_alarm_selector:
			break;
		case R.drawable.liveview_enlarge_selector:
			CheckBox checkBox = ((CheckBox) v);
			// Zoom needs a connected cell. It hides the chooser, switches to a single cell and
			// hands the container the renderer's matrix and video size, so gestures can scale the
			// picture.
			if (checkBox.isChecked()) {
				if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
					upBarPageChooser.setVisibility(View.INVISIBLE);
					upBarPtz.setVisibility(View.GONE);
					resetPtzBar();
					upBarPageChooser.check(R.id.liveview_page_one_img);
					gridview_container.setInterceptZoom(true);
					AViewRenderer renderer = gridAdapter.currentChooseItem.getVideoRenderer();
					WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					// Sizes come from the display width: for a width of 1080, the fourth argument
					// is 1080 * 12 / 16 = 810.
					gridview_container.setMatrix(renderer.getMatrix(), width - 2 - ViewUtil.dip2px(mActivity, 1),
							width * 12 / 16, renderer.getVideoWidth(), renderer.getVideoHeight(),
							gridAdapter.currentChooseItem.getTop(), null);
					checkBoxs[2].setChecked(false);
					checkBoxs[3].setChecked(false);
					upBarQuality.setVisibility(View.GONE);
				} else {
					((CheckBox) v).setChecked(false);
				}
			} else {
				upBarPageChooser.setVisibility(View.VISIBLE);
				upBarQuality.setVisibility(View.GONE);
				upBarPtz.setVisibility(View.GONE);
				gridview_container.setInterceptZoom(false);
			}
			break;
		case R.id.action_right_bto:
			Intent intent = new Intent(mActivity, ChannelListActivity.class);
			// Passes the grid's current children to the channel list under the key beans.
			intent.putExtra("beans", gridAdapter.getCurrentPlayChildren());
			startActivity(intent);
			break;
		// Lens and preset buttons send commands to the selected cell. The lens buttons pass a
		// fixed second argument of 4, and the preset buttons pass the capped picker number.
		case R.id.ptz_pop_focal_length_add:
			gridAdapter.currentChooseItem.sendPtzCmd(6, 4);
			break;
		case R.id.ptz_pop_focal_length_subtract:
			gridAdapter.currentChooseItem.sendPtzCmd(5, 4);
			break;
		case R.id.ptz_pop_focus_add:
			gridAdapter.currentChooseItem.sendPtzCmd(7, 4);
			break;
		case R.id.ptz_pop_focus_subtract:
			gridAdapter.currentChooseItem.sendPtzCmd(8, 4);
			break;
		case R.id.ptz_pop_aperture_add:
			gridAdapter.currentChooseItem.sendPtzCmd(13, 4);
			break;
		case R.id.ptz_pop_aperture_subtract:
			gridAdapter.currentChooseItem.sendPtzCmd(14, 4);
			break;
		case R.id.ptz_pop_preset_set:
			gridAdapter.currentChooseItem.sendPtzCmd(17, getPresetNumber());
			break;
		case R.id.ptz_pop_preset_del:
			gridAdapter.currentChooseItem.sendPtzCmd(18, getPresetNumber());
			break;
		case R.id.ptz_pop_preset_get:
			gridAdapter.currentChooseItem.sendPtzCmd(16, getPresetNumber());
			break;
		default:
			// Grid cell click. A second click on the same cell within 500 ms switches to the
			// single-cell layout; the time is not refreshed then, so the window is measured from
			// the first click.
			if (v instanceof PlayItemContainer) {
				PlayItemContainer playItemContainer = (PlayItemContainer) v;
				if (lastClickedView == playItemContainer
						&& System.currentTimeMillis() - lastClickTimeMills < 500) {
					upBarPageChooser.check(R.id.liveview_page_one_img);
				} else {
					lastClickTimeMills = System.currentTimeMillis();
					lastClickedView = playItemContainer;
				}
				// Choosing a different cell moves the checked mark and resets the toolbar and
				// quality radio to that cell. Clicking the selected cell again toggles the bars,
				// in landscape only.
				if (playItemContainer != gridAdapter.currentChooseItem) {
					gridAdapter.currentChooseItem.setChecked(false);
					gridAdapter.currentChooseItem = playItemContainer;
					resetToolBar();
					resetQualityCheck();
				} else {
					if (isLand) {
						showBar(!isBarShowing);
					}
				}
				Child item = gridAdapter.currentChooseItem.getItem();

				// An empty cell opens the channel list so a channel can be assigned.
				if (item == null || item.isEmpty()) {
					Intent channelListIntent = new Intent(mActivity, ChannelListActivity.class);
					channelListIntent.putExtra("beans", gridAdapter.getCurrentPlayChildren());
					startActivity(channelListIntent);
				}

				gridAdapter.currentChooseItem.click(mActivity);
			}

			break;
		}
	}

	/**
	 * Unchecks record, PTZ, quality, sound, talk and enlarge, and leaves capture (0) and stop (4)
	 * as they are. It also restores the page chooser, hides the PTZ and quality panels and ends
	 * zoom.
	 */
	private void resetToolBar() {
		checkBoxs[1].setChecked(false);
		checkBoxs[2].setChecked(false);
		upBarPageChooser.setVisibility(View.VISIBLE);
		indicatorsView.setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
		upBarPtz.setVisibility(View.GONE);
		resetPtzBar();
		upBarQuality.setVisibility(View.GONE);
		checkBoxs[3].setChecked(false);
		checkBoxs[5].setChecked(false);
		checkBoxs[6].setChecked(false);
		checkBoxs[7].setChecked(false);
		gridview_container.setInterceptZoom(false);
	}

	private void resetQualityCheck() {
		// The listener is detached while the radio is set programmatically, so matching the cell's
		// mode does not send setVideoMode back to it.
		upBarQuality.setOnCheckedChangeListener(null);
		if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
			switch (gridAdapter.currentChooseItem.getCurrentVideoMode()) {
			case PlayItemContainer.TLV_VIEWMODE_LLD:
				upBarQuality.check(R.id.quality_low);
				break;
			case PlayItemContainer.TLV_VIEWMODE_LD:
				upBarQuality.check(R.id.quality_fluent);
				break;
			case PlayItemContainer.TLV_VIEWMODE_SD:
				upBarQuality.check(R.id.quality_clear);
				break;
			case PlayItemContainer.TLV_VIEWMODE_HD:
				upBarQuality.check(R.id.quality_high);
				break;
			}
		} else {
			upBarQuality.check(R.id.quality_clear);
		}
		upBarQuality.setOnCheckedChangeListener(qualityCheckListener);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isLand) {
					showBar(false);
				}
				break;
			case 1:
				showBar(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called by EventBus on the main thread for ArrayList posts. The list goes to the adapter even
	 * when null, and the host activity must be a MainActivity or the cast throws.
	 */
	public void onEventMainThread(ArrayList<Child> children) {
		if (children != null) {
			LogUtil.v(MonitorApp.tag, "children size = " + children.size());
		}
		gridAdapter.addChildren(children);
		MainActivity parentActivity = (MainActivity) mActivity;
		parentActivity.switchLiveShow();
	}

	/**
	 * Also records the state, so the selected-cell click can toggle it.
	 */
	private void showBar(boolean show) {
		if (show) {
			topControlBar.setVisibility(View.VISIBLE);
			bottomToolBar.setVisibility(View.VISIBLE);
		} else {
			topControlBar.setVisibility(View.GONE);
			bottomToolBar.setVisibility(View.GONE);
		}
		isBarShowing = show;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		View rootView = View.inflate(mActivity, R.layout.fragment_preview, null);
		rootLayout.removeAllViews();
		rootLayout.addView(rootView);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			isLand = false;
			init(rootView, false);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			isLand = true;
			init(rootView, true);
			handler.sendEmptyMessageDelayed(0, 2000);
			break;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Stored before the superclass call, so it is set before any later lifecycle step uses it.
		mActivity = activity;
		super.onAttach(activity);
	}
}
