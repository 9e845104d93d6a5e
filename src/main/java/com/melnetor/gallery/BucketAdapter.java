/*
 * Binds each album bucket to a list row that shows its name and cover thumbnail. Rows are inflated
 * once and then reused through a holder stored in the view's tag. The cover is loaded through the
 * hosting activity's shared image loader, with the activity's cover bitmap as the placeholder.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.camera360.selfieplus.R;

public class BucketAdapter extends BaseAdapter {

	private Context context = null;
	private List<GalleryUtil.BucketInfo> buckets = null;
	
	public BucketAdapter(Context con, List<GalleryUtil.BucketInfo> list){
		this.context = con;
		this.buckets = list;
	}


	@Override
	public int getCount() {
		return this.buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	private class ViewHolder{
		ImageView thumbnailView;
		TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.gallery_bucket_item, null);
			viewHolder.thumbnailView = (ImageView) convertView.findViewById(R.id.floder_image);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.floder_text);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The context passed to the constructor must be a GalleryActivity, since both the loader
		// and the placeholder bitmap come from it.
		GalleryActivity activity = (GalleryActivity) context;
		
		if (activity != null){
			GalleryUtil.BucketInfo bucketInfo = this.buckets.get(position);
			viewHolder.nameView.setText(bucketInfo.bucketName);
			activity.galleryUtil.loadImage(bucketInfo.coverPath, viewHolder.thumbnailView, activity.coverDrawable.getBitmap());
		}
		
		return convertView;
	}

}
