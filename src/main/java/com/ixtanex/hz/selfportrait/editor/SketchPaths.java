/*
 * Holds one static instance and two nested types: PathEntry pairs a drawn stroke's Path with its
 * Paint, and SketchState declares no members.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * 所绘制的线条路径
 */
public final class SketchPaths {

    private static SketchPaths INSTANCE = new SketchPaths();
    private SketchState holder = null;
    
    /**
     * 路径对。描述一条线条的绘制路径
     *
     */
    public static class PathEntry
    {
        public Path path;
        public Paint paint;
    }
    
    /**
     * 素描状态
     */
    public static class SketchState
    {
    }
}
