/*
 * Builds the preview's pager pages: each page is an ImageView holding one photo, decoded to the
 * screen size when the page is created and removed from the container when the pager drops it.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.util.BitmapUtil;

import java.util.List;

/**
 * The preview's pages: one full-screen image per photo.
 */
public class PhotoPagerAdapter extends PagerAdapter {
	private List<GalleryUtil.PhotoInfo> photos;
	private final Activity activity;

	public PhotoPagerAdapter(List<GalleryUtil.PhotoInfo> photos, Activity activity) {
		this.photos = photos;
		this.activity = activity;
	}

	public void setPhotos(List<GalleryUtil.PhotoInfo> photos) {
		this.photos = photos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the ImageView itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		ImageView imageView = new ImageView(activity);
		// Decodes for the display's pixel size rather than the full file, so a page costs about
		// one screen-sized bitmap.
		imageView.setImageBitmap(BitmapUtil.decodeFile(photos.get(position).path, metrics.widthPixels, metrics.heightPixels, true));
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page as changed, so after setPhotos the pager rebuilds the pages it shows
		// instead of keeping stale images.
		return POSITION_NONE;
	}
}
