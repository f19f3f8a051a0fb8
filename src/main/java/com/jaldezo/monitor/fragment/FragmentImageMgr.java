/*
 * Shows the files in the app's local media directory in a sectioned grid and lets the user open,
 * share or delete them. Each resume rescans the directory behind a progress dialog, sorts the
 * items with YMComparator, numbers sections by each item's getTime value, reverses the list and
 * binds a new adapter. A toolbar button toggles edit mode: in edit mode grid clicks toggle
 * selection and the share and delete buttons act on the selected items; otherwise a click opens
 * ViewPagerActivity. Every handler reads and changes the shared mGridList.
 */
package com.jaldezo.monitor.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.ViewPagerActivity;
import com.jaldezo.monitor.ui.component.ActionSheet;
import com.tonicartos.widget.langtao.FileUtil;
import com.tonicartos.widget.langtao.GridItem;
import com.tonicartos.widget.langtao.ImageDirScanner;
import com.tonicartos.widget.langtao.StickyGridAdapter;
import com.tonicartos.widget.langtao.YMComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class FragmentImageMgr extends FragmentWithListener implements AdapterView.OnItemClickListener {
    private StickyGridAdapter mAdapter;
    private GridView mGridView;
    private ImageDirScanner mDirScanner;
    private ProgressDialog mProgressDialog;
    private ArrayList<GridItem> mGridList = new ArrayList<GridItem>();
    /**
     * Static, so the counter is shared by every instance of the fragment and is never reset here;
     * new time keys always get numbers after any used before.
     */
    private static int section = 1;
    /**
     * Maps each getTime value to its section number; it is never cleared, so a key seen in an
     * earlier scan keeps its earlier number.
     */
    private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
    LinearLayout image_view_toolbar_layout;
    Button image_view_share_btn;
    Button image_view_delete_btn;
    /**
     * Decides whether a grid click toggles selection or opens the viewer, and whether the
     * share/delete toolbar is visible.
     */
    private boolean isEditMode = false;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_image_mgr, container, false); 
        image_view_toolbar_layout = (LinearLayout) rootView.findViewById(R.id.image_view_toolbar_layout);
        image_view_share_btn = (Button) rootView.findViewById(R.id.image_view_share_btn); 
        image_view_delete_btn = (Button) rootView.findViewById(R.id.image_view_delete_btn); 
        // Both buttons go to onClick below, which dispatches on the view id.
        image_view_share_btn.setOnClickListener(this);
        image_view_delete_btn.setOnClickListener(this);
        mGridView = (GridView) rootView.findViewById(R.id.asset_grid);
        mGridView.setOnItemClickListener(this);
        return rootView; 
   }

    @Override
    public void onResume() {
    	// Rescanning on every resume picks up files added or removed while the fragment was
    	// hidden.
    	File dir = new File(MonitorApp.LOCAL_MEDIA_PATH);
        mDirScanner = new ImageDirScanner(getActivity(), dir);
        mDirScanner.scanImages(new ImageDirScanner.ScanDirCompleteCallBack() {
            {
                // This instance initializer runs when the callback is constructed, before
                // scanImages receives it, so the dialog is already showing when the scan starts.
                mProgressDialog = ProgressDialog.show(getActivity(), null, getResources().getText(R.string.kRefreshing));
            }

			@Override
			public void scanComplete(ArrayList<GridItem> gridList) {
				mProgressDialog.dismiss();
                mGridList = gridList;
                // For example, with a fresh map and counter 1, sorted items with times A, A, B get
                // sections 1, 1, 2.
                Collections.sort(mGridList, new YMComparator());
            	ListIterator<GridItem> it = mGridList.listIterator();
            	while(it.hasNext()) {
            		GridItem mGridItem = it.next();
            		String ym = mGridItem.getTime();
            		// The first item with a new time key claims the current counter; later items
            		// with the same key reuse it.
            		if (!sectionMap.containsKey(ym)) {
            			mGridItem.setSection(section);
            			sectionMap.put(ym, section);
            			section++;
            		} else {
            			mGridItem.setSection(sectionMap.get(ym));
            		}
            	}
            	// Reversing after numbering keeps the section numbers from the sorted order but
            	// shows the items in reverse order.
            	Collections.reverse(mGridList);
                mAdapter = new StickyGridAdapter(getActivity(), mGridList, mGridView);
                mGridView.setAdapter(mAdapter);
			}
        });
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
     case R.id.image_view_share_btn:
     {
       ArrayList<Uri> uris = new ArrayList<Uri>();  
       boolean hasVideo = false;
       for (GridItem item : mGridList) {
    	   if (item.isSelect()) {
    		   File file = new File(item.getPath());
    		   if (FileUtil.isVideo(item.getPath())) {
    			   hasVideo = true;
    		   }
    		   Uri u = Uri.fromFile(file);
    		   uris.add(u);
    	   }
       }
       Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
       if (hasVideo) {
    	   intent.setType("*/*");
       } else {
           intent.setType("image/*");
       }
       intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
       startActivity(intent);
     }
    break;
     case R.id.image_view_delete_btn:
    {
    	// Only option 0 deletes; the other options close the sheet without changes.
    	ActionSheet.showSheet(getActivity(), new ActionSheet.OnActionSheetSelected() {
			@Override
			public void onClick(int whichButton) {
		        switch (whichButton) {
		        case 0:
		        {
		        	ArrayList<GridItem> items = new ArrayList<GridItem>();
		        	 for (GridItem item : mGridList) {
		 	    	   if (item.isSelect()) {
		 	    		   try {
		 	    			   File file = new File(item.getPath());
		 	    			   // An item counts as removed when the delete succeeds or the file is
		 	    			   // already absent.
		 	    			   if (file.delete() || !file.exists())
		 	    				   items.add(item);
		 	    		   } catch (Exception e) {
		 	    			  e.printStackTrace();
		 	    		   }
		 	    	   }
		 	        }
		        	 // Selected items leave the grid only when their file is gone; one whose delete
		        	 // failed or threw stays.
		        	 mGridList.removeAll(items);
		        	 mAdapter.notifyDataSetChanged();
		        }
		        case 1:
		            break;
		        case 2:
		            break;
		        default:
		            break;
		        }      
		        }
			}, null);
    }
    break;
     case R.id.action_right_bto:
     {
    		// Edit mode cannot be entered while the grid is empty.
    		if (!isEditMode && (mGridList == null || mGridList.size() == 0)) {
    			return;
    		}
	    	// Leaving edit mode clears every selection, so the next edit session starts with
	    	// nothing selected.
	    	if (isEditMode) {
	    		((ImageButton)(v)).setImageResource(R.drawable.device_edit_s);
	    		image_view_toolbar_layout.setVisibility(View.GONE);
	    		for (GridItem item : mGridList) {
	    			item.setSelect(false);
	    		}
	    		mAdapter.notifyDataSetChanged();
	    	} else {
	    		((ImageButton)(v)).setImageResource(R.drawable.images_cancel_btn_selector);
	    		image_view_toolbar_layout.setVisibility(View.VISIBLE);
	    	}
	    	// The flag flips only after the icon and toolbar are updated for the new mode.
	    	isEditMode = !isEditMode;
     }
     break;
     default:
     break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isEditMode) {
			// With an empty list there is nothing to select, so the click is ignored.
			if (mGridList == null || mGridList.size() == 0) {
				return;
			}
			
			// The click position indexes mGridList directly, which depends on the adapter showing
			// items in list order.
			GridItem item = mGridList.get(position);
			item.setSelect(!item.isSelect());
			mAdapter.notifyDataSetChanged();
			return;
		}
    	Intent intent = new Intent(getActivity(), ViewPagerActivity.class);   
        // The viewer gets the whole current list plus the clicked position, so it can page through
        // every item from there.
        intent.putExtra("list", mGridList);
        intent.putExtra("position", position);
        startActivity(intent);  
    }
    
}
