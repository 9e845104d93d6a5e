/*
 * Shows image buckets in a grid. A non-cancelable loading dialog is shown when the activity is
 * created, and onBucketsLoaded dismisses it and binds a BucketAdapter. A tap hands the tapped
 * bucket to the host activity. onAttach casts the host to OnBucketSelectedListener, and the click
 * handler casts it to GalleryActivity, so the host must be both.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melnetor.gallery.GalleryUtil.BucketInfo;

import java.util.List;

import com.camera360.selfieplus.R;

public class PhotoFolderFragment extends Fragment implements GalleryLoader.LoadListener{

	public interface OnBucketSelectedListener {
		/**
		 * This fragment always passes false for sample.
		 */
		public void onBucketSelected(BucketInfo bucket, boolean sample);
	}

	private OnBucketSelectedListener listener;
	private Activity activity = null;
	private GridView gridView = null;
	private Dialog loadingDialog = null;
	private ContentResolver resolver = null;
	private List<BucketInfo> buckets = null;

	@Override
	public void onBucketsLoaded(GalleryLoader loader) {
		buckets = loader.getBuckets();
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();

		if (activity != null) {
			BucketAdapter adapter = new BucketAdapter(activity, buckets);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("PhotoFolderFragment", "on Attach");

		// Kept so onBucketsLoaded can build the adapter.
		this.activity = activity;

		// The cast throws ClassCastException when the host does not implement
		// OnBucketSelectedListener.
		if(listener == null){
			listener = (OnBucketSelectedListener)activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("PhotoFolderFragment", "on Create");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("PhotoFolderFragment", "on CreateView");
		return inflater.inflate( R.layout.gallery_folder_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("PhotoFolderFragment", "on Activity Created");

		gridView = (GridView) getView().findViewById(R.id.gridview_bucket);
		loadingDialog = new Dialog(getActivity(), R.style.Theme_dialog);
		loadingDialog.setContentView(R.layout.camera_panel_progress);
		loadingDialog.setCancelable(false);
		// Stays up until onBucketsLoaded dismisses it, because the user cannot cancel it.
		loadingDialog.show();

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Throws ClassCastException when the host is not a GalleryActivity.
				GalleryActivity activity = (GalleryActivity) PhotoFolderFragment.this.getActivity();
				if (activity != null && listener != null) {
					// The grid position matches buckets, because the adapter was built from this
					// same list.
					BucketInfo bi = buckets.get(index);
					listener.onBucketSelected(bi, false);
				}
			}
		};

		gridView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("PhotoFolderFragment", "on Start");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("PhotoFolderFragment", "on Resume");
	}
}
