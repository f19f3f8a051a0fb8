/*
 * Adapter that maps each GridItem in list order to a grid cell with a date header, play and
 * selection overlays, and a thumbnail from NativeImageLoader. Cells are recycled through a
 * ViewHolder kept in the view tag; thumbnails that arrive later go to whichever image view
 * currently carries the path as its tag.
 */
package com.tonicartos.widget.langtao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.util.ViewUtil;

import java.util.List;

/**
 * 按分组显示的图片网格：每组第一格上方显示该组日期，位置与列表一一对应
 */
public class StickyGridAdapter extends BaseAdapter {

	private List<GridItem> list;
	private GridView mGridView;
	private Point mPoint;

	public StickyGridAdapter(Context context, List<GridItem> list, GridView mGridView) {
		this.list = list;
		this.mGridView = mGridView;
		// 缩略图按格子大小（100dp）解码
		int size = ViewUtil.dip2px(context, 100);
		mPoint = new Point(size, size);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticky_grid_item, parent, false);
			holder = new ViewHolder();
			holder.header = (TextView) convertView.findViewById(R.id.header);
			holder.image = (ImageView) convertView.findViewById(R.id.grid_item);
			holder.play = convertView.findViewById(R.id.grid_item_play);
			holder.select = convertView.findViewById(R.id.grid_item_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GridItem item = list.get(position);
		String path = item.getPath();

		// 每组的第一格显示日期，其余格留空白保持行高一致
		boolean first = position == 0 || list.get(position - 1).getSection() != item.getSection();
		holder.header.setText(item.getTime());
		holder.header.setVisibility(first ? View.VISIBLE : View.INVISIBLE);

		boolean video = FileUtil.isVideo(path);
		holder.play.setVisibility(video ? View.VISIBLE : View.GONE);
		holder.select.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);

		// The tag is set before loading so the callback can find this view; a recycled cell
		// retagged for another path no longer matches, so a late bitmap cannot land in the wrong
		// cell.
		holder.image.setTag(path);
		NativeImageLoader.NativeImageCallBack callBack = new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		};
		Bitmap bitmap = video ? NativeImageLoader.getInstance().loadNativeVideo(path, mPoint, callBack)
				: NativeImageLoader.getInstance().loadNativeImage(path, mPoint, callBack);
		if (bitmap != null) {
			holder.image.setImageBitmap(bitmap);
		} else {
			// Shown until the callback delivers the decoded bitmap.
			holder.image.setImageResource(R.drawable.image_no_image_bg);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView header;
		ImageView image;
		View play;
		View select;
	}
}
