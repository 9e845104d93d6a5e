/*
 * Shows one bucket's photos in a list grouped by day through PhotoGridAdapter. The first bucket
 * comes from the "bucketinfo" argument and is refreshed whenever the loader reports new buckets.
 * The host activity must implement OnPhotoSelectedListener.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.melnetor.gallery.GalleryUtil.PhotoInfo;

import com.camera360.selfieplus.R;

public class PhotoFragment extends Fragment implements GalleryLoader.LoadListener{

	public interface OnPhotoSelectedListener {
		public void onPhotoSelected(BucketInfo bucket, PhotoInfo photo);
	}

	private Activity activity;
	private ListView listView;
	private OnPhotoSelectedListener listener;
	private PhotoGridAdapter adapter;
	private BucketInfo bucket;

	@Override
	public void onBucketsLoaded(GalleryLoader loader) {
		if(bucket != null && bucket.photos != null){
			if(bucket.photos.size() == 0){
				bucket = loader.findPrimaryBucket();
			} else {
				bucket = loader.findBucketById(bucket.bucketId);
			}
		}

		if(activity != null){
			if(bucket == null){
				listView.setVisibility(View.GONE);
			} else {
				bucket = loader.findBucketById(bucket.bucketId);

				if( adapter == null){
					adapter = new PhotoGridAdapter(activity, bucket, listener);
				}

				// Regroups the refreshed photos by day before handing them to the adapter.
				adapter.updateData(GalleryUtil.getInstance(getActivity()).groupByDate(bucket.photos), bucket);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;

		if(listener == null){
			// Throws ClassCastException when the host does not implement OnPhotoSelectedListener.
			listener = (OnPhotoSelectedListener)activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gallery_photo_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = (ListView) getView().findViewById(R.id.listview_image);
		// Divider height is the display width divided by 44.
		listView.setDividerHeight(GalleryUtil.getInstance(getActivity()).getThumbnailSize(getActivity()));

		Bundle bundle = getArguments();
		// getArguments must not be null here. A missing "bucketinfo" leaves the list without an
		// adapter until showBucket or onBucketsLoaded supplies one.
		bucket = (BucketInfo) bundle.getParcelable("bucketinfo");
		bundle.getBoolean("issample");

		if(bucket != null){
			adapter = new PhotoGridAdapter(getActivity(), bucket, listener);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * A null bucket is ignored. The existing adapter is reused, and the list is made visible again
	 * in case onBucketsLoaded hid it.
	 */
	public void showBucket(BucketInfo bucket){
		if(bucket != null){
			this.bucket = bucket;
			if(adapter == null){
				adapter = new PhotoGridAdapter(getActivity(), bucket, listener);
				listView.setAdapter(adapter);
			} else {
				adapter.updateData(GalleryUtil.getInstance(getActivity()).groupByDate(bucket.photos), bucket);
				listView.setAdapter(adapter);
			}
			listView.setVisibility(View.VISIBLE);
		}
	}
}
