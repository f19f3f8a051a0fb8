/*
 * Shows a two-column image feed of shared device streams with pull-to-refresh and load-more, and
 * opens a player when an item is tapped. The first fetch runs on a thread and posts its result
 * code as a sticky EventBus event, so the result still arrives if the fragment was paused when it
 * finished. onEventMainThread then attaches the adapter and starts the first page. Pages are built
 * by ContentTask from MonitorApp.mBeanCollections.globalShowList. tempmInfos is the same list
 * object as the adapter's mInfos, so click handling and paging offsets always see what the adapter
 * holds.
 */
package com.jaldezo.monitor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.lib.ui.waterfall.libs.PLA_AdapterView;
import com.cmcc.lib.ui.waterfall.util.ImageFetcher;
import com.cmcc.lib.ui.waterfall.view.ScaleImageView;
import com.cmcc.lib.ui.waterfall.view.XListView;
import com.cmcc.lib.ui.waterfall.view.XListView.IXListViewListener;
import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.GlobalShowVideoPlayActivity;
import com.jaldezo.monitor.interactive.BeanCollections.GlobalShowBean;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class FragmentGlobal extends FragmentWithListener implements IXListViewListener {
	/**
	 * The loading code passes this value minus 2 (10) as the page size.
	 */
	public static final int ITEM_SIZE_PER_PAGE = 12;

	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	private ImageFetcher mImageFetcher;
	private DialogUtil mPdWait;
	private Context mContext;
	// 加载图标线程
	private Thread loadingThread;
	private LinkedList<GlobalShowBean> tempmInfos;
	// 异步刷新图片操作
	private ContentTask task = null;

	/**
	 * Stays false after a first page has been loaded; it is set back to true when that first load
	 * finds no beans.
	 */
	private boolean firstLoadData = true;

	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused when the fragment's view is recreated, so listeners
		// and the adapter are set up only once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_global, container, false);
			// Uses the application context, which outlives the activity, for the adapter, the
			// tasks and the image fetcher.
			mContext = getActivity().getApplication();
			mAdapterView = (XListView) rootView.findViewById(R.id.list);

			mAdapterView.setPullLoadEnable(true);
			mAdapterView.setXListViewListener(this);

			task = new ContentTask(mContext, 2);
			mAdapter = new StaggeredAdapter(mContext, mAdapterView);
			// This thread is never started; it only makes the first isAlive check in
			// loadingShowPoint return false.
			loadingThread = new Thread();

			mImageFetcher = new ImageFetcher(mContext, 240);
			mImageFetcher.setLoadingImage(R.drawable.empty_photo);

			mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
				public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {

					// Item positions are offset by one: position 1 maps to tempmInfos index 0.
					// Position 0 and positions past the end of the list are ignored.
					if (position > 0 && position <= tempmInfos.size()) {
						String devname = tempmInfos.get(position - 1).devname;

						GlobalShowBean bean = tempmInfos.get(position - 1);

						LogUtil.v(MonitorApp.tag, "position = " + position + " " + devname);

						Intent intent = new Intent(getActivity(), GlobalShowVideoPlayActivity.class);
						intent.putExtra("global", bean);
						startActivity(intent);
					}

				}
			});

		}
		// A reused view may still be attached to its previous container; Android allows a view
		// only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		mPdWait = new DialogUtil(getActivity());
		// Runs again each time the view is created, but a fetch that is still running is not
		// restarted.
		loadingShowPoint();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Runs once the fetch posted by loadingShowPoint arrives, or at the next resume when it arrived
	 * while paused. It attaches the adapter, starts a refresh, and loads the first page (type 1).
	 */
	public void onEventMainThread(Integer result) {
		// Removing the sticky event stops registerSticky from delivering the same result again at
		// the next onResume.
		EventBus.getDefault().removeStickyEvent(result);
		mPdWait.dismiss();
		LogUtil.v(MonitorApp.tag, "onEventMainThread");

		// Picks the message for this result code from the get_globalshow_result string array.
		MonitorApp.showMessage(R.array.get_globalshow_result, result);
		mAdapterView.setFootViewRefreshDate(refreshWhenFootViewOnclick);
		mImageFetcher.setExitTasksEarly(false);
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.startRefresh();

		AddItemToContainer(1);

	}

	/**
	 * 加载图标线程
	 */
	private void loadingShowPoint() {
		// A fetch that is still running blocks a new one, and in that case no second wait dialog
		// appears.
		if (!loadingThread.isAlive()) {
			loadingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int result = ProtocolInteractive.getInstance().getGlobalShow();

					EventBus.getDefault().postSticky(result);
				}
			});
			loadingThread.start();

			mPdWait.showDialog();
		}
	}

	/**
	 * 在刷新和加载时的优化：防止滑动过快时新的加载任务冲开旧的。
	 * 
	 * @param type
	 */
	private void AddItemToContainer(int type) {
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			ContentTask task = new ContentTask(mContext, type);
			task.execute("");
		}
	}

	@SuppressLint("HandlerLeak")
	Handler refreshWhenFootViewOnclick = new Handler() {
		public void handleMessage(Message msg) {
			AddItemToContainer(2);
		}
	};

	class InnerMessage {
	}

	/**
	 * 异步刷新图片操作
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<GlobalShowBean>> {
		private Context mContext;
		private int mType = 1;

		public ContentTask(Context context, int type) {
			mContext = context;
			mType = type;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<GlobalShowBean> doInBackground(String... params) {
			try {
				// Type 1 means refresh and always reads from index 0. Type 2 means load more and
				// starts after the beans already shown. Any other type, an empty list for type 2,
				// or an exception returns null.
				if (mType == 1) {
					if (firstLoadData) {
						firstLoadData = false;
						ArrayList<GlobalShowBean> items = getItems(0, ITEM_SIZE_PER_PAGE - 2);
						if (items.size() == 0) {
							/* 没有获取到数据，给firstLoadData判断置true */
							firstLoadData = true;
						}
						return items;

					}
					else {

						return getItems(0, ITEM_SIZE_PER_PAGE - 2);
					}

				}
				else if (mType == 2) {
					LogUtil.v(MonitorApp.tag, "down-----image");
					if (tempmInfos != null && tempmInfos.size() > 0) {
						// The offset equals the number of beans the adapter already holds. For
						// example, with 10 shown, loading resumes at bean index 10.
						int startId = tempmInfos.size();
						LogUtil.d(MonitorApp.tag, "lastID  :  " + startId);
						return getItems(startId, ITEM_SIZE_PER_PAGE - 2);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Returns references to every bean from index start to the end of globalShowList. For
		 * example, with 15 stored beans and start 10, it returns 5 beans.
		 */
		public ArrayList<GlobalShowBean> getItems(int start, int num) {
			ArrayList<GlobalShowBean> array = new ArrayList<GlobalShowBean>();
			int i = 0;
			for (GlobalShowBean bean : MonitorApp.mBeanCollections.globalShowList) {
				if (i >= start) {
					// The list holds references to the stored beans, not copies.
					array.add(bean);
				}
				i++;
			}
			return array;

		}

		@Override
		protected void onPostExecute(List<GlobalShowBean> result) {
			// A refresh replaces the adapter contents and closes the header; load-more appends and
			// closes the footer.
			if (mType == 1) {
				mAdapter.addItemTop(result);
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			}
			else if (mType == 2) {
				mAdapterView.stopLoadMore();
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	public class StaggeredAdapter extends BaseAdapter {

		public LinkedList<GlobalShowBean> getmInfos() {
			return mInfos;
		}

		private Context mContext;
		private LinkedList<GlobalShowBean> mInfos;
		private XListView mListView;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mInfos = new LinkedList<GlobalShowBean>();
			tempmInfos = mInfos;
			mListView = xListView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GlobalShowBean duitangInfo = mInfos.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.waterfall_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.news_content);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.imageView.setImageWidth(200);
			viewHolder.imageView.setImageHeight(300);
			mImageFetcher.loadImage(duitangInfo.imgurl, viewHolder.imageView);
			viewHolder.contentView.setText(duitangInfo.devname);
			return convertView;
		}

		class ViewHolder {
			public ScaleImageView imageView;
			public TextView contentView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<GlobalShowBean> datas) {
			try {
				// A null list from doInBackground makes addAll throw; the catch logs it and leaves
				// mInfos unchanged.
				mInfos.addAll(datas);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Clears the list, then adds each bean to the front, so the order is reversed. For
		 * example, [a, b, c] is shown as [c, b, a].
		 */
		public void addItemTop(List<GlobalShowBean> datas) {
			try {
				if (mInfos != null) {
					mInfos.clear();
				}
				for (GlobalShowBean info : datas) {
					mInfos.addFirst(info);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// registerSticky also delivers a fetch result that was posted while the fragment was
		// paused.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@SuppressLint("SimpleDateFormat")
	private String getRefreshStringTime() {
		StringBuffer str = new StringBuffer();
		try {

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 0);
			String date = df.format(cal.getTime());
			str.append(date);

		}
		catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return str.toString();
	}

	@Override
	public void onRefresh() {
		// The refresh time shows the current date, and the first page is reloaded.
		mAdapterView.setRefreshTime(getRefreshStringTime());
		AddItemToContainer(1);
	}

	@Override
	public void onLoadMore() {
		AddItemToContainer(2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
