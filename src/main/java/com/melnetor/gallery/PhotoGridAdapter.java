/*
 * Shows one album's photos as a list of grid rows with date headers between them. The constructor
 * groups the bucket's photos by date and splits the groups into rows. Each row is either a header,
 * drawn from its first photo's timestamp, or a photo row whose cells are rebuilt on every bind and
 * sized from the parent's width. Tapping a cell reports the bucket and photo to the listener.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.camera360.selfieplus.R;

public class PhotoGridAdapter extends BaseAdapter {
	private GalleryUtil galleryUtil;

	private Context context;
	private ArrayList<ArrayList<GalleryUtil.PhotoInfo>> photoGroups;
   	private PhotoFragment.OnPhotoSelectedListener listener;

    public int selectionMode = GridView.CHOICE_MODE_NONE;
    public int columnCount = 4;
    public int gridSpacing = 0;
    public int footerHeight = 0;

	public int extraCount = 1;
    /**
     * This is only a default; every photo-row bind recomputes it from the parent width.
     */
    public int itemSize = 150;

	private GalleryUtil.BucketInfo bucketInfo;

	public PhotoGridAdapter(Context context, GalleryUtil.BucketInfo bucketInfo,
                            PhotoFragment.OnPhotoSelectedListener listener) {
		super();
		this.context = context;
        this.listener = listener;
		this.galleryUtil = GalleryUtil.getInstance(context);
		this.bucketInfo = bucketInfo;

		ArrayList<ArrayList<GalleryUtil.PhotoInfo>> dateGroups = galleryUtil.groupByDate(bucketInfo.photos);
		this.photoGroups = galleryUtil.buildRows(dateGroups);
	}


	@Override
	public int getItemViewType(int position){
		// Rows for which isEmptyOrDateHeader holds use the header layout (type 0), and all others
		// use the photo-row layout (type 1), matching the count of 2 below.
		return (galleryUtil.isEmptyOrDateHeader(photoGroups.get(position)) ? 0 : 1);
	}
	
	@Override
	public int getViewTypeCount(){
		return 2;
	}

	@Override
	public int getCount() {
		return photoGroups.size();
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		RelativeLayout imageLayout = null; 
		TextView monthTv = null;
		TextView dayTv = null;
		TextView weekdayTv = null;
		
		if (convertView == null){
			switch (type){
				case 0:
					convertView = LayoutInflater.from(this.context).inflate(R.layout.gallery_date_header, null);
					monthTv = (TextView) convertView.findViewById(R.id.tv_month);
					dayTv = (TextView) convertView.findViewById(R.id.tv_day);
					weekdayTv = (TextView)convertView.findViewById(R.id.tv_weekday);
                    // Header children are kept under their own ids as tag keys, while photo rows
                    // keep their container as the plain tag.
                    convertView.setTag(R.id.tv_month, monthTv);
                    convertView.setTag(R.id.tv_day, dayTv);
                    convertView.setTag(R.id.tv_weekday, weekdayTv);
					break;
				case 1:
					convertView = LayoutInflater.from(this.context).inflate(R.layout.gallery_photo_row, null);
					imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
					convertView.setTag(imageLayout);
					break;
			}
		}
		else{
			switch (type){
				case 0:
                    monthTv = (TextView) convertView.getTag(R.id.tv_month);
                    dayTv = (TextView) convertView.getTag(R.id.tv_day);
                    weekdayTv = (TextView) convertView.getTag(R.id.tv_weekday);
                    break;
				case 1:
					imageLayout = (RelativeLayout) convertView.getTag();
					break;

			}
		}
		
		
		switch (type){
		case 0:
			
			try {
				// dateAdded is in seconds, so it is scaled to milliseconds. The formatted text is
				// split on '-' to get the month abbreviation and day, and parsed back to get the
				// weekday name.
				String date = (new SimpleDateFormat("yyyy-MMM-dd").format(new Date(photoGroups.get(position).get(0).dateAdded * 1000L)));
				Date dateDate = new SimpleDateFormat("yyyy-MMM-dd").parse(date);
				String month = date.split("-")[1];
				String day = date.split("-")[2];
				String weekday = (new SimpleDateFormat("EE").format(dateDate));
				if (weekdayTv != null)
					weekdayTv.setText(weekday);
				if (monthTv != null)
					monthTv.setText(month);
				if (dayTv != null)
					dayTv.setText(day);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// Cells are cleared and re-inflated on every bind, so a recycled row never keeps cells
			// from its previous position.
			imageLayout.removeAllViews();
            for (int i = 0; i < photoGroups.get(position).size(); ++i) {
                RelativeLayout subLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.gallery_photo_cell, null);
                ImageView imageView = (ImageView) subLayout.findViewById(R.id.imageviewinchoose);

                // Example: with a 1080 px parent and 4 columns, margin is 24 and itemSize is 270 -
                // 24 = 246, so cells start at 0, 270, 540 and 810.
                int margin = parent.getWidth() / 44;
                itemSize = parent.getWidth() / columnCount - margin;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
                params.leftMargin = i == 0 ? (0 + itemSize) * i : (margin + itemSize) * i;

                imageLayout.addView(subLayout, params);
                // The host context must be a GalleryActivity, whose cover bitmap serves as the
                // placeholder while the photo loads.
                galleryUtil.loadImage(photoGroups.get(position).get(i).path, imageView,
                        ((GalleryActivity)context).coverDrawable.getBitmap());

                // need a dedicated variable for listener
                final GalleryUtil.PhotoInfo photo = photoGroups.get(position).get(i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPhotoSelected(bucketInfo, photo);
                        }
                    }
                });
            }
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Expects data already grouped by date; the data is split into rows here and then the list is
	 * redrawn.
	 */
	public void updateData(ArrayList<ArrayList<GalleryUtil.PhotoInfo>> data, GalleryUtil.BucketInfo bucketInfo){
		this.bucketInfo = bucketInfo;
		this.photoGroups = galleryUtil.buildRows(data);
		notifyDataSetChanged();
	}
}
