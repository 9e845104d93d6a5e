/*
 * Hosts a photo gallery whose album list, photo grid of one album and single-photo preview share
 * one container and are swapped by fragment transactions. Without intent data it builds the album
 * list, then at once hides it behind a photo grid for an empty BucketInfo; with intent data it
 * waits for the albums to load and previews the photo the data points to. The loader from
 * GalleryLoader.getInstance notifies every registered listener, and loading starts from onResume
 * or after storage permission is granted. navDepth counts the steps taken into the gallery, and
 * goBack turns it into hide/show steps. Choosing a photo opens the editor, whose result can lead
 * on to the share screen and then the index screen.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.torlanor.photoeditor.AppConfig;
import com.torlanor.photoeditor.index.IndexActivity;
import com.melnetor.ads.NativeAdsView;
import com.melnetor.ads.NativeAdManager;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.StorageUtil;
import com.ixtanex.hz.selfportrait.editor.EditorActivity;
import com.cydelor.share.ui.activity.ShareActivity;

import java.io.File;
import java.io.IOException;

import com.camera360.selfieplus.R;

public class GalleryActivity extends FragmentActivity implements View.OnClickListener, PhotoFolderFragment.OnBucketSelectedListener, PhotoFragment.OnPhotoSelectedListener, PhotoPreviewFragment.DeleteListener {
    public TextView backButton = null, titleView = null;
    public GalleryUtil galleryUtil = null;
    /**
     * Names listed under the "gallery" asset folder; stays null if listing throws.
     */
    public String[] galleryAssets = null;
    /**
     * Title of the album in the grid, put back on the title bar when leaving the preview; set to
     * null on return to the album list.
     */
    public String bucketName = "";

    public BitmapDrawable coverDrawable = null;

    public FragmentManager fragmentManager = null;
    public PhotoFolderFragment folderFragment = null;
    public PhotoFragment photoFragment = null;
    public PhotoPreviewFragment previewFragment = null;

    /**
     * Raised by onBucketSelected and enterOtherBucket, lowered by each step back; goBack and
     * onPhotoDeleted branch on it.
     */
    public int navDepth = 0;
    private NativeAdsView adsView;
    /**
     * True while the grid was entered through enterOtherBucket; goBack then reads navDepth
     * differently.
     */
    private boolean otherBucketMode = false;

    private GalleryLoader loader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("GalleryActivity", "ON CREATE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        // Must run before the branches below, since it assigns loader, which both branches call.
        initViews();

        Uri data = getIntent().getData();
        fragmentManager = getSupportFragmentManager();
        if(data == null)
        {
            // A fragment already holding this tag is removed, so only the new album list, which
            // goes on the back stack, carries it.
            Fragment fragment = fragmentManager.findFragmentByTag("PhotoFolderFragment");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if(fragment != null)
            {
                transaction.remove(fragment);
            }
            folderFragment = new PhotoFolderFragment();
            transaction.replace(R.id.fragment_viewgroup, folderFragment, "PhotoFolderFragment").addToBackStack(null).commit();

            // The album list gets load callbacks; enterOtherBucket then hides it behind the photo
            // grid and raises navDepth to 1.
            loader.addListener(folderFragment);
            enterOtherBucket();
        }
        else
        {
            // Opened on one photo: once the albums are loaded, the preview shows it among the
            // photos of its album, with navDepth left at 0.
            final GalleryUtil.PhotoInfo photo = new GalleryUtil.PhotoInfo();
            photo.path = StorageUtil.getPathFromUri(this, data);
            loader.addListener(new GalleryLoader.LoadListener() {
                @Override
                public void onBucketsLoaded(GalleryLoader loader) {
                    for (GalleryUtil.BucketInfo bucketInfo : loader.getBuckets()) {
                        // Once previewFragment is set, later buckets and later load callbacks add
                        // no second preview.
                        if (previewFragment == null && bucketInfo.indexOfPhoto(photo) >= 0) {
                            showPreview(bucketInfo, photo);
                        }
                    }
                }
            });
        }
    }

    /**
     * The preview is added over the current fragment, off the back stack, and navDepth is left
     * unchanged, so back from it follows goBack's depth rules.
     */
    private void showPreview(GalleryUtil.BucketInfo bucketInfo, GalleryUtil.PhotoInfo photoInfo) {
        previewFragment = new PhotoPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("photoInfoKey", photoInfo);
        args.putParcelable("bucketinfo", bucketInfo);
        previewFragment.setArguments(args);
        fragmentManager.beginTransaction().add(R.id.fragment_viewgroup, previewFragment).commit();
        titleView.setText(bucketInfo.bucketName);
    }

    private void initViews() {
        // Drops listeners left on the loader, so only those this instance registers afterwards are
        // notified.
        loader = GalleryLoader.getInstance(this);
        loader.clearListeners();

        coverDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.image_loding_cover);

        galleryUtil = GalleryUtil.getInstance(AppConfig.getInstance().context);
        backButton = (TextView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);

        try {
            galleryAssets = getAssets().list("gallery");
        } catch (IOException e) {
        }

        backButton.setOnClickListener(this);
        adsView = (NativeAdsView) findViewById(R.id.gallery_nativeadsview);
        // Ad height is the screen width less 10dp, divided by 1.9; e.g. width 1080 with dpToPx
        // giving 30 yields (int)(1050 / 1.9) = 552.
        int width = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - DensityUtil.dpToPx(getApplicationContext(), 10.0F);
        adsView.getLayoutParams().height = (int)(width / 1.9);
        loadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading waits for storage permission, asked for with request code 10 when missing;
        // onRequestPermissionsResult starts it once permission is granted.
        if (PermissionUtil.checkStoragePermission(this)) {
            loader.load();
        }
    }


    @Override
    public void onClick(View v) {
        goBack();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // In normal mode navDepth is used as is: 1 goes from grid to album list, 2 from preview to
        // grid. In other-bucket mode navDepth 1 maps to 0 and finishes, 2 maps to 2, and 0 maps to
        // -2, which matches no branch and changes nothing.
        int state = otherBucketMode ? navDepth*2-2 : navDepth;
        if(state == 0){
            finish();
        }else if(state == 1){
            --navDepth;
            titleView.setText(R.string.selbucket);
            fragmentManager.beginTransaction().hide(photoFragment).commit();
            fragmentManager.beginTransaction().show(folderFragment).commit();
            // No album is open once the album list is back in view.
            bucketName = null;
        }else if(state== 2){
            --navDepth;
            titleView.setText(bucketName);
            fragmentManager.beginTransaction().hide(previewFragment).commit();
            fragmentManager.beginTransaction().show(photoFragment).commit();
            // The other-bucket button is hidden only when the album list is shown, so it is
            // brought back with the grid.
            if(otherBucketMode)
                findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
            AnalyticsHub.logEvent(this, "gallery_click_back");
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBucketSelected(GalleryUtil.BucketInfo bucketInfo, boolean sample) {
        if (bucketInfo != null) {
            Log.d("GalleryActivity", "bucketInfo=" + bucketInfo.bucketName + "," + bucketInfo.bucketId);
            titleView.setText(bucketInfo.bucketName);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(folderFragment);

            if (photoFragment != null) {
                photoFragment.showBucket(bucketInfo);
                transaction.show(photoFragment).commit();
            } else {
                photoFragment = new PhotoFragment();
                Bundle args = new Bundle();
                args.putBoolean("issample", sample);
                args.putParcelable("bucketinfo", bucketInfo);
                photoFragment.setArguments(args);

                transaction.add(R.id.fragment_viewgroup, photoFragment).addToBackStack(null).commit();
                loader.addListener(photoFragment);
            }
            ++navDepth;
            bucketName = bucketInfo.bucketName;
        }
    }

    @Override
    public void onPhotoSelected(GalleryUtil.BucketInfo bucketInfo, GalleryUtil.PhotoInfo photoInfo) {
        // Request code 101 routes the editor's result to the share step in onActivityResult.
        Intent i = new Intent(GalleryActivity.this, EditorActivity.class);
        i.setData(Uri.fromFile(new File(photoInfo.path)));
        startActivityForResult(i, 101);
    }

    /**
     * super is not called, so nothing at all is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Fragment state is deliberately not saved.
    }


    @Override
    public void onPhotoDeleted(GalleryUtil.PhotoInfo photoInfo) {
        // navDepth 0 means the preview was opened straight from intent data, so the activity
        // closes; otherwise the grid returns and a reload lets listeners pick up the change.
        if(navDepth == 0){
            finish();
        }else{
            --navDepth;
            titleView.setText(bucketName);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(previewFragment);
            transaction.show(photoFragment).commit();
            loader.load();
        }
    }

    private void enterOtherBucket() {
        otherBucketMode = true;
        // On the first call from onCreate bucketName still holds its initial empty string.
        titleView.setText(bucketName);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(folderFragment);

        if (photoFragment != null) {
            transaction.show(photoFragment).commit();
        } else {
            photoFragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putBoolean("issample", false);
            args.putParcelable("bucketinfo", new GalleryUtil.BucketInfo());
            photoFragment.setArguments(args);

            // Unlike in onBucketSelected, this grid is not put on the back stack.
            transaction.add(R.id.fragment_viewgroup, photoFragment).commit();
            loader.addListener(photoFragment);
        }
        findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
        // Leaves other-bucket mode for the album list and undoes the navDepth increment made
        // below.
        findViewById(R.id.top_other_bucket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setText(R.string.selbucket);
                fragmentManager.beginTransaction().hide(photoFragment).commit();
                fragmentManager.beginTransaction().show(folderFragment).commit();
                bucketName = null;
                findViewById(R.id.top_other_bucket).setVisibility(View.GONE);
                otherBucketMode = false;
                --navDepth;
            }
        });
        // Raised after the listener is set up, so the grid counts as one step in.
        ++navDepth;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped, and super is not called for them.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 101:
                    Uri uri = data.getData();
                    String imagePath = data.getStringExtra("shareImagePath");
                    // The share screen opens only when the editor returned a non-empty image path.
                    if (imagePath != null && imagePath.length() > 0) {
                        Intent shareIntent = new Intent(GalleryActivity.this, ShareActivity.class);
                        shareIntent.setDataAndType(uri, "image");
                        shareIntent.putExtra("shareImagePath", imagePath);
                        shareIntent.putExtra("shareActivityCallFrom", 0);
                        startActivityForResult(shareIntent, 102);
                    }
                    break;
                case 102:
                    // Return type 1 from the share screen opens the index screen; any other value,
                    // including the default 0, does nothing more.
                    int returnType = data.getIntExtra("shareActivityReturnType", 0);
                    switch (returnType) {
                        case 1:
                            startActivity(new Intent(GalleryActivity.this, IndexActivity.class));
                            break;
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Denied or cancelled permission closes the gallery, since nothing can be loaded
            // without storage access.
            case 10:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loader.load();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.request_for_external_storage_permission_denied), Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
    }
    private void loadAds() {

        // Ad slot 178 stays hidden until the manager reports the ad shown.
        NativeAdManager.load(178, adsView.getViewBinder(), new NativeAdManager.AdShownListener() {
            @Override
            public void onShown() {
                adsView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The id must match the one passed to NativeAdManager.load in loadAds.
        NativeAdManager.clearTarget(178);
        super.onDestroy();
    }
}
