/*
 * Loads images and text from an app asset folder held in path, joining each file name to it with a
 * slash. Every loader reads through openAsset, so a subclass that overrides it changes how all
 * asset bytes are read before decoding or parsing. loadBitmap rescales images authored at 320 dpi
 * to the screen density. loadSampledBitmap takes an already joined path and downsamples by
 * getSampleSize instead. Read and decode failures are caught, and the loader returns null.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.melnetor.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Asset基类，其他Asset类将继承自此，封装图片加载等功能
 */
public abstract class CollageAsset {
    /** 源Asset文件路径 */
    public String path = null;

    /** 图片与资源加载上下文 */
    protected Context context = null;

    public CollageAsset(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /**
     * 获取缩略图的Drawable
     */
    public StateListDrawable getThumbDrawable() {
        // Both images come from this asset's own folder; if one fails to load, its BitmapDrawable
        // wraps null.
        Bitmap thumb = loadBitmap("thumb.png");
        Bitmap thumbPress = loadBitmap("thumb_pressed.png");

        StateListDrawable selector = new StateListDrawable();
        // StateListDrawable uses the first entry whose state set matches, in the order added, so
        // the pressed and selected entries must come before the empty set, which matches every
        // state.
        selector.addState(new int[] {android.R.attr.state_pressed},
                new BitmapDrawable(context.getResources(), thumbPress));
        selector.addState(new int[] { android.R.attr.state_selected },
                new BitmapDrawable(context.getResources(), thumbPress));
        selector.addState(new int[] {},
                new BitmapDrawable(context.getResources(), thumb));
        return selector;
    }

    /**
     * 用于构建BitmapFactory.Options.inSampleSize（缩放g比例）
     * @return 1
     */
    public int getSampleSize() {
        // 1 decodes at full size; a subclass returning 2 would decode at half width and half
        // height.
        return 1;
    }

    /**
     * 打开Asset资源，子类中如需对读取到的Asset字节流做特定处理可重写该接口
     */
    protected InputStream openAsset(String name) {
        InputStream stream = null;
        try {
            // An asset that can't be opened yields a null stream, which loadBitmap and
            // loadSampledBitmap check before decoding.
            stream = context.getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * 加载特定名称的图片数据
     * @param name
     */
    public Bitmap loadBitmap(String name) {
        Bitmap bitmap = null;
        // For example, path "collage/a" and name "thumb.png" give "collage/a/thumb.png".
        String filepath = this.path + "/" + name;

        InputStream stream = null;
        try {
            stream = openAsset(filepath);
            if (stream != null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inScaled = true;
                // The image is treated as 320 dpi and scaled to the screen, so a 100 px wide image
                // decodes 150 px wide on a 480 dpi display.
                opt.inDensity = 320;
                opt.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;

                bitmap = BitmapFactory.decodeStream(stream, null, opt);
            }
        } catch (Exception ex) {
        } finally {
            // Runs on success, on a null stream and on a decode error, so the stream is always
            // closed.
            StreamUtil.closeQuietly(stream);
        }
        return  bitmap;
    }

    /**
     * 采用inSampleSize 方式缩放加载图片，提高载入速度
     * @param filepath
     */
    public Bitmap loadSampledBitmap(String filepath) {
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            // Unlike loadBitmap, filepath is used exactly as given, not prefixed with path, and no
            // density scaling is applied.
            stream = openAsset(filepath);
            if (stream != null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = getSampleSize();

                bitmap = BitmapFactory.decodeStream(stream, null, opt);
            }
        } catch (Exception ex) {
        } finally {
            StreamUtil.closeQuietly(stream);
        }
        return  bitmap;
    }

    /**
     * 读取字符串形式的asset文本数据
     * @param name
     */
    protected String readTextAsset(String name) {
        String content = null;
        String filepath = this.path + "/" + name;
        InputStream stream = null;
        InputStreamReader reader = null;
        try {
            stream = openAsset(filepath);
            // The reader uses the platform default charset and reads the whole asset in 512
            // character chunks; any exception is printed and the method returns null.
            reader = new InputStreamReader(stream);

            StringBuilder sb = new StringBuilder();
            char buf[] = new char[512];
            int len = 0;
            while ((len = reader.read(buf)) > 0) {
                sb.append(buf, 0, len);
            }
            content = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(reader);
            StreamUtil.closeQuietly(stream);
        }

        return content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (o == null || !(o instanceof CollageAsset)) {
            return false;
        }

        CollageAsset other = (CollageAsset) o;
        // Equality rests on path alone, so any two CollageAsset objects over the same folder
        // compare equal.
        return this.path.equals(other.path);
    }

    @Override
    public String toString() {
        // The leading slash is kept: "collage/a" gives "/a".
        return path.substring(path.lastIndexOf('/'));
    }

    public String getPath() {
        return this.path;
    }
}
