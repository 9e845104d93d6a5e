/*
 * Builds and saves a photo collage from images passed in the launching Intent. A hidden
 * GLSurfaceView supplies an OpenGL ES 2 context, and the first time its surface is created it
 * starts a worker thread that runs this activity's run(). That thread reads the Intent, decodes
 * each image, hands the beauty and filter pass to the GL thread and blocks until it ends, then
 * draws emojis and gives the bitmaps to the CollageView. The per-cell arrays from readIntent are
 * shared state indexed by image position. saveCollage joins the worker before writing, then either
 * returns the image to the caller or reports the saved file through SaveCallback.
 */
package com.torlanor.photoeditor.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torlanor.photoeditor.AppConfig;
import com.torlanor.photoeditor.BaseActivity;
import com.torlanor.photoeditor.index.IndexActivity;
import com.melnetor.ads.SaveProgressBar;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.collage.CollageTemplate;
import com.melnetor.collage.CollageView;
import com.melnetor.filter.ConfigChooser;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterRenderer;
import com.melnetor.util.AppUsageUtil;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.StreamUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.camera360.selfieplus.R;

/**
 * 拼图相关.
 */

public class CollageActivity extends BaseActivity implements CollageView.OnCollageClickListener, Runnable {

    /**
     * Receives the written file path and the MediaStore uri once a progress-bar save completes.
     */
    interface SaveCallback {
        void onSaved(String path, Uri uri);
    }

    private CollageToolbar editorPanel;
    /**
     * Per-cell settings from the Intent, each indexed like imageUris. The loops read one entry per
     * image, so each array needs at least that many entries.
     */
    private float[] strengths = null;
    private float[] blurs = null;
    private float[] vignettes = null;
    private float[] brightnesses = null;
    private float[] beauties = null;
    private boolean[] mirrors = null;
    private int[] filterDegrees = null;
    private String[] filterNames = null;
    private Uri[] imageUris = null;
    private String collageId = null;
    private String[] emojis = null;
    private Bitmap[] bitmaps = null;

    private int retakeTimes = 0;

    private CollageTemplate collage = null;
    private CollageView collageView = null;

    private GLSurfaceView dummyGlView = null;
    private Thread workerThread = null;
    boolean borderVisible = false;
    private AppConfig config = AppConfig.getInstance();

    /**
     * Set by the save worker, then read and cleared by the runnable the progress listener posts.
     * That runnable skips the callback while either field is null.
     */
    private Uri savedUri = null;
    private String savedPath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_activity);
        initViews();
    }

    @Override
    public void onResume() {
        // A GLSurfaceView must be told when the activity pauses and resumes, so that it can pause
        // and resume its render thread.
        dummyGlView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        dummyGlView.onPause();
        super.onPause();
    }

    private void initViews() {
        collageView = (CollageView) findViewById(R.id.collage_view);
        collageView.setOnCollageClickListener(this);
        dummyGlView = (GLSurfaceView) findViewById(R.id.collage_dummy_glview);
        dummyGlView.setEGLContextClientVersion(2);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
            // stencil. Older SDK levels get the same sizes through ConfigChooser.
            dummyGlView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        } else {
            dummyGlView.setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 16, 0));
        }
        dummyGlView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // Render图片时需要在一个离屏(off-screen)的glSurface中运行，所以这里创建一个不显示的glSurfaceView，供glSurface使用
                if (workerThread == null) {
                    // 在 renderer.onsurfaceCreated 中启动线程
                    workerThread = new Thread(CollageActivity.this);
                    // onSurfaceCreated fires again whenever the EGL context is recreated. The null
                    // check around this start keeps the images from being loaded and filtered a
                    // second time.
                    workerThread.start();
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });

        editorPanel = new CollageToolbar(this, appConfig.getPendingMode() == 1);
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.base_pannelr_rl);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        baseLayout.addView(editorPanel.getView(), panelParams);
    }

    /**
     * 在 renderer.onsurfaceCreated 中启动的线程：读取数据，加载并处理拼图图片
     */
    @Override
    public void run() {
        // The order matters: the bitmaps must exist before filtering, and emojis are drawn after
        // the GL pass, so filter, blur and mirroring never touch them.
        readIntent();
        loadBitmaps();
        applyFilters();
        drawEmojis();

        // Posted to messageHandler, this selects the first cell once every bitmap has been set.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                collageView.setSelectedIndex(0);
            }
        });
    }

    /**
     *读取拼图相关数据
     */
    private void readIntent() {
        Intent intent = getIntent();
        collageId = intent.getStringExtra("collage");
        Parcelable[] arr = intent.getParcelableArrayExtra("uri");
        // getParcelableArrayExtra returns a Parcelable[], which cannot be cast to Uri[] as a
        // whole, so each element is cast into a new array.
        imageUris = new Uri[arr.length];
        for (int i = 0; i < arr.length; i++)
            imageUris[i] = (Uri) arr[i];
        filterNames = intent.getStringArrayExtra("filter");
        strengths = intent.getFloatArrayExtra("strength");
        blurs = intent.getFloatArrayExtra("blur");
        vignettes = intent.getFloatArrayExtra("vignette");
        brightnesses = intent.getFloatArrayExtra("brightness");
        beauties = intent.getFloatArrayExtra("beauty");
        mirrors = intent.getBooleanArrayExtra("mirror");
        filterDegrees = intent.getIntArrayExtra("filterDegree");
        emojis = intent.getStringArrayExtra("emoji");
        // When positive, this value becomes the collage view's top margin; the default of 0 leaves
        // the layout unchanged.
        int heightTopOffset = intent.getIntExtra("height_top_offset", 0);
        retakeTimes = intent.getIntExtra("retake_times", 0);

        if (heightTopOffset > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collageView.getLayoutParams();
            layoutParams.topMargin = heightTopOffset;
        }

        collage = new CollageTemplate(appConfig.context, collageId);

        collageView.setCollage(collage);
        collageView.setShowGrid(true);
    }

    /**
     * 加载拼图中的图片
     */
    private void loadBitmaps() {
        bitmaps = new Bitmap[imageUris.length];
        // More than two images are decoded with 800 as both size limits, and one or two images
        // with 1024. A four-cell collage, for example, passes 800 to decodeUri.
        int maxSize = bitmaps.length > 2 ? 800 : 1024;
        for (int i = 0; i < imageUris.length; i++) {
            // a mutable copy: the beauty pass writes its pixels in place
            bitmaps[i] = BitmapUtil.decodeUri(imageUris[i], this, maxSize, maxSize).copy(Bitmap.Config.ARGB_8888, true);
            if (!mirrors[i]) {
            }
        }
    }

    //拼图画emoji
    private void drawEmojis() {
        if (emojis != null) {
            // emojis is read once per bitmap, so it needs an entry for each image.
            for (int i = 0; i < bitmaps.length; i++) {
                Bitmap bitmap = bitmaps[i];
                Bitmap emoji = collage.loadSampledBitmap(emojis[i]);
                // Canvas needs a mutable bitmap. An immutable one is replaced in the array by a
                // mutable copy, and the original is recycled.
                if (!bitmap.isMutable()) {
                    Bitmap temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bitmaps[i] = temp;
                    bitmap.recycle();
                    bitmap = temp;
                }
                Canvas canvas = new Canvas(bitmap);
                float cellWidth = bitmap.getWidth();
                // Places the emoji in the bottom-left corner. For an 800-wide cell it is 160
                // square with a margin of 40, spanning x 40 to 200 and ending 40 above the bottom.
                float emojiSize = cellWidth / 5f;
                float margin = cellWidth / 20f;
                float bottom = bitmap.getHeight() - margin;
                RectF rect = new RectF(margin, bottom - emojiSize, margin + emojiSize,
                        bottom);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(emoji, null, rect, paint);
            }
            // Called again because the bitmaps changed after the GL pass had already set them.
            collageView.setImages(bitmaps);
        }
    }

    private void applyFilters() {
        final Object finishFilterNotifier = new Object();
        synchronized (finishFilterNotifier) { // held until wait() so that the GL thread's notify cannot come first
        //      离屏显示
        dummyGlView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread, which owns the off-screen context the renderer draws
                // into.
                FilterRenderer filterRenderer = new FilterRenderer();
                Matrix m = new Matrix();
                for (int i = 0; i < bitmaps.length; i++) {
                    // The CPU beauty pass runs only above 0.01 and takes a level from 0 to 100;
                    // 0.35, for example, gives 35.
                    if (beauties[i] > 0.01) {
                        BeautyUtil.beautifyBitmap(bitmaps[i], (int) (beauties[i] * 100));
                    }
                    filterRenderer.setBeautyStrength(beauties[i]);
                    filterRenderer.setBitmap(bitmaps[i]);
                    m.reset();
                    if (mirrors[i]) {
                        // Flips the image horizontally by negating x and keeping y.
                        m.postScale(-1, 1);
                    }
                    filterRenderer.setDisplayMatrix(m);
                    filterRenderer.setFilter(new Filter(appConfig.context, filterNames[i]), filterDegrees[i]);
                    filterRenderer.setFilterStrength(strengths[i]);
                    filterRenderer.setBlurStrength(blurs[i]);
                    filterRenderer.setVignetteStrength(vignettes[i]);
                    filterRenderer.setBrightnessLevel(brightnesses[i]);
                    filterRenderer.render();
                    // Reads the result back into the same bitmap. This is why loadBitmaps makes
                    // each one a mutable ARGB_8888 copy.
                    filterRenderer.readPixelsToBitmap(bitmaps[i]);
                }
                collageView.setImages(bitmaps);
                filterRenderer.release();

                synchronized (finishFilterNotifier) {
                    finishFilterNotifier.notify();
                }
            }
        });

        // 等待渲染切图结束
        try {
                // wait releases the lock, so the GL runnable can enter its own synchronized block
                // and notify. The worker stays blocked here until every cell has been rendered.
                finishFilterNotifier.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        }
    }

    void toggleBorder() {
        borderVisible = !borderVisible;
        collageView.setShowGrid(borderVisible);
    }

    void saveCollage(final SaveCallback callback) {
        // With no worker thread yet, because the GL surface has not been created, the whole save
        // is skipped, analytics included.
        if (workerThread != null) {
            // Mode 2 returns the image to the calling activity as a result. Any other mode saves
            // to the gallery and reports back through the callback.
            if (config.getPendingMode() == 2) {
                AppUsageUtil.runWithDialog(this, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Joining the worker makes the save wait until loading, filtering and
                            // emoji drawing have finished.
                            workerThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ArrayList<Uri> extraOutput = config.getImageUris();
                        long dateTaken = System.currentTimeMillis();
                        String fileName = FileNameUtil.buildImagePath(dateTaken);

                        MediaStoreUtil.ensureCameraDir();
                        if ((null != extraOutput) && (extraOutput.size() > 0))
                            for (Uri uri : extraOutput)
                                if (uri.getScheme().equals("file")) fileName = uri.getPath();
                        // createWatermark returns null when watermarks are off, and that null is
                        // passed on unchanged.
                        collageView.saveToFile(fileName, createWatermark());
                        Uri uri = MediaStoreUtil.insertImage(fileName, dateTaken, 0, 0, null,
                                getContentResolver());
                        {
                            // 等待文件写入完成
                            int timeout = 5000;
                            // Polls for the written file with no pause between checks, and gives
                            // up once the counter falls from 5000 to 10.
                            while (!new File(fileName).exists() && --timeout > 10) {
                                // continue
                            }
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                        // With no extra outputs, the caller gets an "inline-data" intent that
                        // carries the MediaStore uri, when there is one, and a reduced bitmap.
                        if (extraOutput.size() == 0) {
                            Intent intent = new Intent("inline-data");
                            if (null != uri)
                                intent.setData(uri);
                            // a small copy: a full-size one is over the binder's limit for a result
                            intent.putExtra("data", PreEditorActivity.inlineCopy(bitmap));
                            // and close activity
                            setResult(RESULT_OK, intent);
                            closeActivity();
                        } else {
                            for (Uri outputUri : extraOutput) {
                                // Each content uri receives a JPEG at quality 80, re-encoded from
                                // the saved file. File uris need nothing more because saveToFile
                                // already wrote them.
                                if ((outputUri != null) && outputUri.getScheme().equals("content")) {
                                    OutputStream outputStream = null;
                                    try {
                                        outputStream = getContentResolver().openOutputStream(outputUri);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                                    } catch (FileNotFoundException ex) {
                                        ex.printStackTrace();
                                    } finally {
                                        StreamUtil.closeQuietly(outputStream);
                                    }
                                }
                            }

                            Intent intent = new Intent();
                            if (null != uri) {
                                intent.setData(uri);
                            }
                            setResult(RESULT_OK, intent);
                            closeActivity();
                        }
                    }
                }, messageHandler);
            } else {
                AppUsageUtil.runWithSaveProgress(this, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            workerThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        ArrayList<Uri> extraOutput = config.getImageUris();
                        long dateTaken = System.currentTimeMillis();
                        String fileName = FileNameUtil.buildImagePath(dateTaken);
                        MediaStoreUtil.ensureCameraDir();

                        if ((null != extraOutput) && (extraOutput.size() > 0))
                            for (Uri uri : extraOutput)
                                if (uri.getScheme().equals("file"))
                                    fileName = uri.getPath();
                        collageView.saveToFile(fileName, createWatermark());
                        savedUri = MediaStoreUtil.insertImage(fileName, dateTaken, 0, 0,
                                null, getContentResolver());
                        savedPath = fileName;
                    }
                }, messageHandler, new SaveProgressBar.SaveProgressListener() {
                    @Override
                    public void onComplete() {
                        messageHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                // The null check and the reset mean the callback fires at most
                                // once per save, and not at all when the worker never set both
                                // values.
                                if (null != savedPath && null != savedUri) {
                                    callback.onSaved(savedPath, savedUri);
                                    savedPath = null;
                                    savedUri = null;
                                }
                            }
                        });
                    }
                });
            }

            // Logged as soon as the save is scheduled, not when it finishes, and every value is
            // sent as a string.
            HashMap events = new HashMap();
            events.put("collage_path", collageId);
            events.put("collage_border", collageView.isShowGrid() + "");
            events.put("water_mark", config.isWatermarkEnabled() + "");
            events.put("cell_count", collage.getCellCount() + "");
            events.put("row_count", collage.getRowCount() + "");
            events.put("col_count", collage.getColCount() + "");
            events.put("retake_times", retakeTimes + "");

            AnalyticsHub.logEventWithParams(config.context, "collage_click_save", events);
        }
    }

    private Bitmap createWatermark() {
        if (!appConfig.isWatermarkEnabled())
            return null;
        return BitmapFactory.decodeResource(getResources(), R.mipmap.wartermark_01);
    }

    @Override
    public void onCellClick(CollageView collageView, int cellIndex) {

        Intent intent = new Intent();
        // The tapped cell's index goes back to the caller under "replace", and the activity
        // closes.
        intent.putExtra("replace", cellIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);

        // An ACTION_UP that no view consumed, such as a tap outside the cells, clears the
        // selection by setting the index to -1.
        if (!result && ev.getAction() == MotionEvent.ACTION_UP) {
            collageView.setSelectedIndex(-1);
        }

        return result;
    }

    private static Handler mainHandler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // A value of 1 opens IndexActivity, 2 closes this activity, and 0 or any other value
            // does nothing. super is called only when data is present.
            int shareActivityReturnType = data.getIntExtra("shareActivityReturnType", 0);
            switch (shareActivityReturnType) {
                case 1: {
                    startActivity(new Intent(this, IndexActivity.class));
                }
                break;
                case 2: {
                    finish();
                }
                break;
                case 0:
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
