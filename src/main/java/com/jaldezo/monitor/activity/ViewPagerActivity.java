/*
 * Shows a swipeable full-screen gallery of the GridItem list passed in the intent as "list",
 * starting at the "position" extra and titling each page "n/total". SamplePagerAdapter builds a
 * zoomable PhotoView for each picture. For each video it builds a PhotoView with a centred play
 * button inside a RelativeLayout. Each view is tagged with its path so that image loads finishing
 * later can find it. Taps toggle full-screen mode, which hides the navigation and tool bars; share
 * sends the current file, and delete removes the file and its list entry and rebuilds the pages.
 * Orientation changes resize the top bar and toggle the status bar.
 */
package com.jaldezo.monitor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.ui.component.ActionSheet;
import com.jaldezo.monitor.ui.component.HackyViewPager;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.ViewUtil;
import com.tonicartos.widget.langtao.FileUtil;
import com.tonicartos.widget.langtao.GridItem;
import com.tonicartos.widget.langtao.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerActivity extends BaseActivity implements View.OnClickListener,PhotoViewAttacher.OnViewTapListener {

	private HackyViewPager mViewPager;
	TextView image_view_title;
	LinearLayout image_view_back_btn_container;
	
	RelativeLayout image_navigationbar_layout;
	LinearLayout 	image_view_toolbar_layout;
	Button 			image_view_share_btn;
	Button 			image_view_delete_btn;

	SamplePagerAdapter mAdapter;

	ArrayList<GridItem> mGridList;

	private boolean isFullScreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_pager);

		// The intent must carry an ArrayList of GridItem under "list"; the adapter, the title and
		// the buttons all index into it.
		mGridList = (ArrayList<GridItem>) getIntent().getSerializableExtra("list");

		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		
		image_navigationbar_layout = (RelativeLayout) findViewById(R.id.image_navigationbar_layout);
		image_view_title = (TextView) findViewById(R.id.image_view_title);
		image_view_back_btn_container = (LinearLayout)findViewById(R.id.image_view_back_btn_container);
		
		image_view_toolbar_layout = (LinearLayout) findViewById(R.id.image_view_toolbar_layout);
		image_view_share_btn = (Button) findViewById(R.id.image_view_share_btn);
		image_view_delete_btn = (Button) findViewById(R.id.image_view_delete_btn);
		
		image_view_share_btn.setOnClickListener(this);
		image_view_delete_btn.setOnClickListener(this);

		// Defaults to 0 when the extra is missing.
		int position = this.getIntent().getIntExtra("position", 0);

		mAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);

		// Pages are zero-based but the title is one-based: position 0 of 5 items reads "1/5".
		image_view_title.setText((position + 1) + "/" + mGridList.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				image_view_title.setText((position + 1) + "/"+ mGridList.size());
			}

			@Override
			public void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		Configuration cf = this.getResources().getConfiguration();
		// Applies the portrait or landscape layout for the orientation in effect at creation,
		// since the callback otherwise runs only on a later change.
		onConfigurationChanged(cf);  
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mGridList.size();
		}

		/**
		 * Returns the view actually added to container, which isViewFromObject and destroyItem
		 * later receive as the page object.
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {

			View itemView;
			
			PhotoView photoView = new PhotoView(container.getContext());
			
			itemView = photoView;
			
			photoView.setOnViewTapListener(ViewPagerActivity.this);

			String path = mGridList.get(position).getPath();

			// The path tag lets the loader callbacks find this view with findViewWithTag after it
			// is built, or find nothing once the page is destroyed.
			photoView.setTag(path);
			
			if(FileUtil.isPicture(path)){
				
				Bitmap bitmap = NativeImageLoader.getInstance()
						.loadNativeImageOriginal(path,
								new NativeImageLoader.NativeImageCallBack() {

									@Override
									public void onImageLoader(Bitmap bitmap,
											String path) {
										ImageView mImageView = (ImageView) mViewPager
												.findViewWithTag(path);

										// Both checks matter: the bitmap may have failed to load,
										// and the page may have left the pager in the meantime.
										if (bitmap != null && mImageView != null) {
											mImageView.setImageBitmap(bitmap);
										}
									}
								});

				// A bitmap returned at once is shown now; otherwise the placeholder stays until
				// the callback replaces it.
				if (bitmap != null) {
					photoView.setImageBitmap(bitmap);
				} else {
					photoView.setImageResource(R.drawable.image_no_image_bg);
				}
				
				// Now just add PhotoView to ViewPager and return it
				container.addView(itemView, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				
				
			} else if (FileUtil.isVideo(path)){
				// Video pages show a still frame, so zoom is turned off.
				photoView.setZoomable(false);//禁用缩放功能.
				
				Bitmap bitmap = NativeImageLoader.getInstance()
						.loadNativeVideo(path,null,
								new NativeImageLoader.NativeImageCallBack() {

									@Override
									public void onImageLoader(Bitmap bitmap,
											String path) {
										ImageView mImageView = (ImageView) mViewPager
												.findViewWithTag(path);

										if (bitmap != null && mImageView != null) {
											mImageView.setImageBitmap(bitmap);
										}
									}
								});

				if (bitmap != null) {
					photoView.setImageBitmap(bitmap);
				} else {
					photoView.setImageResource(R.drawable.image_no_image_bg);
				}
				
				ImageButton playImageButton = new ImageButton(container.getContext());
				
				playImageButton.setBackgroundResource(R.drawable.image_videoplay_selector);
				// The page index travels in the tag so that onClick's default branch knows which
				// video to play.
				playImageButton.setTag(Integer.valueOf(position));
				
				playImageButton.setOnClickListener(ViewPagerActivity.this);
				
				LayoutParams para1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				para1.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				RelativeLayout relativeLayout = new RelativeLayout(
						container.getContext());
				
				relativeLayout.addView(itemView, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				
				relativeLayout.addView(playImageButton, para1);
				 
				// Clicks on the wrapper go to onClick, whose RelativeLayout branch toggles full
				// screen.
				relativeLayout.setOnClickListener(ViewPagerActivity.this);
				
				
				container.addView(relativeLayout, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				
				// The wrapper, not the PhotoView, is what container holds, so it must be the
				// returned page object.
				itemView = relativeLayout;
			}

			return itemView;
		}
		
		@Override  
	    public int getItemPosition(Object object) {  
	        // Marks every page as gone on notifyDataSetChanged, which forces all pages to be
	        // rebuilt; without it a deleted item's view would stay in place.
	        return POSITION_NONE;  
	    }  

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_view_share_btn:				//分享按钮
			// With no items there is no current page to share.
			if (mGridList.isEmpty())
				break;
			GridItem item = mGridList.get(mViewPager.getCurrentItem());
			File f = new File(item.getPath());
			boolean bIsVideo =  false;
			if(FileUtil.isVideo(item.getPath()))
				bIsVideo= true;
			Uri uri = Uri.fromFile(f);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			if (bIsVideo)
				sendIntent.setType("*/*");
			else sendIntent.setType("image/*");
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(sendIntent);
			break;
		case R.id.image_view_delete_btn:			//删除按钮
			// With no items there is no current page to delete.
			if (mGridList.isEmpty())
				break;
			ActionSheet.showSheet(ViewPagerActivity.this, new ActionSheet.OnActionSheetSelected() {
				
				@Override
				public void onClick(int index) {
					// Index 0 is the first action in the sheet; other indexes do nothing.
					if(index == 0){
						GridItem item = mGridList.get(mViewPager.getCurrentItem());
						File file;
						boolean deleted = false;
						try
						{
							file = new File(item.getPath());
							// Counts as deleted when delete succeeds or the file is already
							// missing; otherwise the list is left unchanged.
							deleted = file.delete() || !file.exists();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if (!deleted)
							return;
						
						// The entry at the current page is removed, then the title is recomputed
						// from the pager's current index and the new size.
						mGridList.remove(mViewPager.getCurrentItem());
						mAdapter.notifyDataSetChanged();
						image_view_title.setText((mViewPager.getCurrentItem() + 1) + "/"+ mGridList.size());
					}
				}
			}, null);
			
			
			break;
		default:
			if(v instanceof ImageButton){
				// Play buttons carry their page index as an Integer tag; the player gets that
				// page's path and the current full-screen flag.
				int position = (Integer) v.getTag();
				Intent intent = new Intent(this, LocalVideoPlayActivity.class);
				intent.putExtra("path", mGridList.get(position).getPath());
				intent.putExtra("isFullScreen", isFullScreen);
				this.startActivity(intent);
			}
			
			// Video wrappers toggle full screen, just as a tap on a picture does.
			if(v instanceof RelativeLayout){
				isFullScreen = !isFullScreen;
				setFullScreen(isFullScreen);
			}

			break;
		}
		
		
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// PhotoView taps on any page flip the shared full-screen flag.
		isFullScreen = !isFullScreen;
		setFullScreen(isFullScreen);
	}
	
	
	/**
	 * 设置全屏和非全屏
	 * 
	 * @param isFullScreen
	 */
	private void setFullScreen(boolean isFullScreen) {
		// Full screen hides both bars and turns the window background black; leaving it restores
		// them on white.
		if (isFullScreen) {
			image_view_toolbar_layout.setVisibility(View.GONE);
			image_navigationbar_layout.setVisibility(View.GONE);
			this.getWindow().setBackgroundDrawableResource(R.color.black);

		} else {
			image_view_toolbar_layout.setVisibility(View.VISIBLE); 
			image_navigationbar_layout.setVisibility(View.VISIBLE);
			this.getWindow().setBackgroundDrawableResource(R.color.white);
		}
	}
	
	
	public void backClick(View v){
		finish();
	}
	
	@Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        // Portrait shows the status bar and back button with a 49 dp bar; landscape hides them and
        // shrinks the bar to 30 dp. Other orientation values change nothing.
        switch (newConfig.orientation) { 
	        case Configuration.ORIENTATION_PORTRAIT:  
	        {  
	        	ActivityUtil.hideStatusBar(this, false);
	        	image_view_back_btn_container.setVisibility(View.VISIBLE);
	        	image_navigationbar_layout.getLayoutParams().height = ViewUtil.dip2px(this, 49);
	        	
	            break;  
	        }
	        
	        case Configuration.ORIENTATION_LANDSCAPE: 
	        {  
	        	ActivityUtil.hideStatusBar(this, true);
	        	image_view_back_btn_container.setVisibility(View.GONE);
	        	image_navigationbar_layout.getLayoutParams().height = ViewUtil.dip2px(this, 30);
	        	
	        	break;
	        } 
        } 
        super.onConfigurationChanged(newConfig);  
        
    }  
}
