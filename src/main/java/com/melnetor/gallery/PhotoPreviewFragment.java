/*
 * Shows a bucket's photos full screen in a swipeable pager, opening on the photo passed in the
 * arguments, with buttons to edit, share or delete the photo on screen. Each button reads the page
 * index kept by onPageSelected, so actions apply to the visible photo rather than the one first
 * opened. Deleting asks for confirmation, removes the image through GalleryUtil and reports it to
 * the host activity, which must implement DeleteListener. Sharing opens a bottom popup of share
 * targets. Each button press is logged as an analytics event.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torlanor.photoeditor.dialog.DialogFactory;
import com.torlanor.photoeditor.editor.EditorActivity;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.util.StreamUtil;
import com.melnetor.util.ToastUtil;
import com.cydelor.share.helper.ShareHelper2;
import com.cydelor.share.module.ShareItem;
import com.cydelor.share.ui.adapter.ShareItemAdapter;

import java.io.File;
import java.util.List;

import com.camera360.selfieplus.R;

public class PhotoPreviewFragment extends Fragment implements ViewPager.OnPageChangeListener,View.OnClickListener,
GalleryLoader.LoadListener
{
    private Dialog deleteDialog;
    private Activity activity;

    private List<GalleryUtil.PhotoInfo> photoList;
    private GalleryUtil.PhotoInfo photoInfo;

    private PopupWindow sharePopup;


    /**
     * Implemented by the host activity, which is told after a photo has been removed.
     */
    public interface DeleteListener {
        public void onPhotoDeleted(GalleryUtil.PhotoInfo info);
    }




    private DeleteListener deleteListener;
    /**
     * Reloaded buckets are ignored here; the photo list comes only from the fragment arguments.
     */
    @Override
    public void onBucketsLoaded (GalleryLoader loader){

    }
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        this.activity = act;

        // The host is cast only on the first attach, and a host that does not implement
        // DeleteListener throws ClassCastException here.
        if (deleteListener == null){
            this.deleteListener = (DeleteListener) act;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
    	return inflater.inflate(R.layout.gallery_preview_fragment, container, false);
    }

    /**
     * Set up in onActivityCreated and cleared in onDestroyView.
     */
    private ViewPager viewPager;
    private ImageView editButton, shareButton, deleteButton;

    private int bucketId = 0;
    /**
     * Index of the visible photo in photoList; it starts at the opened photo.
     */
    private int currentPosition = 0;
    private PhotoPagerAdapter pagerAdapter = null;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// Arguments must carry the opening photo under "photoInfoKey" and its bucket under
    	// "bucketinfo"; the start page is that photo's index in the bucket.
    	Bundle bundle = getArguments();
    	
    	photoInfo = bundle.getParcelable("photoInfoKey");
    	photoPath = photoInfo.path;
    	GalleryUtil.BucketInfo bucketInfo = bundle.getParcelable("bucketinfo");
    	photoList = bucketInfo.photos;
    	bucketId = bucketInfo.bucketId;
    	currentPosition = bucketInfo.indexOfPhoto(photoInfo);

        // An existing adapter is reused with the fresh list, since the view and pager are rebuilt
        // after onDestroyView.
        if (pagerAdapter == null) {
            pagerAdapter = new PhotoPagerAdapter(photoList, getActivity());
        } else {
            pagerAdapter.setPhotos(photoList);
        }

        viewPager = (ViewPager) getView().findViewById(R.id.photopreview_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(this);

        editButton = (ImageView) getView().findViewById(R.id.photopreview_edit);
        shareButton = (ImageView) getView().findViewById(R.id.photopreview_share);
        deleteButton = (ImageView) getView().findViewById(R.id.photopreview_delete);

        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Edit, share and delete read the photo from this index, so it must follow every page change.
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Path of the photo that an action applies to, refreshed from currentPosition on each button
     * press.
     */
    private String photoPath;
    private Uri photoUri;
    @Override
    public void onClick(View v) {
        String actionName = null;

        switch (v.getId()){
            case R.id.photopreview_edit:
                actionName = "gallery_click_edit";
                this.photoPath = photoList.get(currentPosition).path;

                // Deal with EditorActivity
                Intent intent = new Intent(this.getActivity(), EditorActivity.class);
                intent.setData( Uri.fromFile( new File( photoPath ) ) );
                // Started through the activity with request code 101, so the result arrives at the
                // activity rather than this fragment.
                this.getActivity().startActivityForResult(intent, 101);

                break;
            case R.id.photopreview_share:
                actionName = "gallery_click_share";
                this.photoPath = photoList.get(currentPosition).path;
                showSharePopup();
                break;
            case R.id.photopreview_delete:
                actionName = "gallery_click_delete";
                this.photoPath = photoList.get(currentPosition).path;
                // Kept so that the confirm handler reports the same photo whose path is deleted,
                // even if the page changes while the dialog is open.
                this.photoInfo = photoList.get(currentPosition);

                View.OnClickListener onDeleteConfirmed = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        GalleryUtil galleryUtil = ((GalleryActivity)getActivity()).galleryUtil;
                        // The file is removed first, then the host is told so it can update its
                        // lists, and the dialog closes last.
                        GalleryUtil.deleteImage( PhotoPreviewFragment.this.photoPath, getActivity().getContentResolver());

                        deleteListener.onPhotoDeleted(photoInfo);
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }
                };
                View.OnClickListener onDeleteDismissed = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }
                };

                deleteDialog = DialogFactory.createConfirmDialog(getActivity(), getString(R.string.dialog_delete_alter_title),
                        getString(R.string.dialog_delete_alter_main_text),
                        onDeleteConfirmed, onDeleteDismissed);

                deleteDialog.show();
                break;
        }
        // One analytics event is logged per recognized button, after its action has started.
        if (actionName != null){
            AnalyticsHub.logEvent(activity, actionName);
        }
    }


    /**
     * Builds a fresh popup each time it opens, filling its grid through showShareList before
     * showing it.
     */
    private void showSharePopup() {

        // Acts as a toggle: a second press while the popup is visible only closes it.
        if (sharePopup != null && sharePopup.isShowing()){
            sharePopup.dismiss();
        }
        else {
            LayoutInflater layoutInflater = (LayoutInflater) this.getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View sharePopupView = layoutInflater.inflate(R.layout.share_popup, null);

            showShareList(sharePopupView);

            sharePopup = new PopupWindow(
                    sharePopupView,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, true);

            // A background drawable plus outside-touchable lets a touch outside the focusable
            // popup close it.
            sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            sharePopup.setOutsideTouchable(true);

            View v = getView().findViewById(R.id.photopreview_bottom_layout);

            // Anchored at the bottom and raised by the bottom bar's height plus one pixel, so the
            // popup sits just above the buttons.
            sharePopup.showAtLocation(getView(), Gravity.BOTTOM, 0, v.getHeight() + 1);
        }
    }


    /**
     * Replaced each time the share list is built, so it always targets the latest photoPath.
     */
    private ShareHelper2 shareHelper = null;
    /**
     * Share targets use photoPath, which the share handler sets to the page shown.
     */
    private void showShareList(View shareListView) {
        // get photo uri
        photoUri = StreamUtil.findImageUri(this.getActivity(), this.photoPath);
        // init
        shareHelper = ShareHelper2.getInstance(this.getActivity(), photoPath, photoUri);

        final ShareItemAdapter shareItemAdapter = new ShareItemAdapter(getActivity());
        shareItemAdapter.setShowLabel(false);

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Without a network connection, a toast is shown and nothing is shared.
                if (StreamUtil.isNetworkConnected(activity) == false){
                    ToastUtil.showResource(activity, R.string.no_network);
                }
                else {
                    // The tapped item's id selects the share target for the helper built with the
                    // current photo.
                    int typeId = ((ShareItem) shareItemAdapter.getItem(position)).getId();
                    shareHelper.share(typeId);
                }
            }
        };

        GridView gridView = (GridView) shareListView.findViewById(R.id.photopreview_gridview);
        gridView.setAdapter(shareItemAdapter);
        gridView.setOnItemClickListener(listener);
    }


    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
    	Log.d(this.getClass().getSimpleName(), "on Destory View");
    	
    	// The pager is emptied and dropped along with the view, and onActivityCreated finds it
    	// again when a new view is created.
    	viewPager.removeAllViews();
    	viewPager.destroyDrawingCache();
    	viewPager = null;
    }

    @Override
    public void onDetach() {
    	super.onDetach();
    	
    	Log.d(this.getClass().getSimpleName(), "on Detach");
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	Log.d(this.getClass().getSimpleName(), "on Destory");
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	Log.d(this.getClass().getSimpleName(), "on Stop");
    }
    
	@Override
	public void onPause() {
		super.onPause();
		
    	Log.d(this.getClass().getSimpleName(), "on Pause");
	}
}
