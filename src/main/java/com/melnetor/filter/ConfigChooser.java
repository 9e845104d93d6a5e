/*
 * Picks an EGL configuration for a GLSurfaceView. It asks EGL for every config that renders OpenGL
 * ES 2.0 to a window surface without transparency. It then keeps a config whose channel, depth and
 * stencil sizes meet the constructor's minimums and are no larger in any attribute than the
 * previous pick. chooseConfig runs the two EGL queries and findBestConfig does the filtering,
 * reading each attribute through getConfigAttrib and its shared one-element buffer.
 */
package com.melnetor.filter;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class ConfigChooser implements GLSurfaceView.EGLConfigChooser{

    /**
     * Minimum bit sizes: any config with an attribute below its field is rejected by
     * findBestConfig.
     */
    protected int redSize;

    protected int greenSize;

    protected int blueSize;

    protected int alphaSize;

    protected int depthSize;

    protected int stencilSize;

    public ConfigChooser(int redSize, int greenSize, int blueSize,
                         int alphaSize, int depthSize, int stencilSize) {
        super();
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

        // Get the number of possible configurations
        int[] num_config = new int[1];
        // This first call passes a null array and size 0, so EGL only writes the match count into
        // num_config. The second call below fills an array of exactly that size.
        egl.eglChooseConfig(display, configAttribs, null, 0, num_config);

        // Get all matching configurations
        int numConfigs = num_config[0];
        Log.i("ConfigChooser", numConfigs + " configurations available");

        EGLConfig result = null;
        // When nothing matches the attribute list, null is returned without an exception. The
        // exception below is thrown only when there are matches but every one fails the size
        // minimums.
        if (numConfigs > 0)
        {
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configAttribs, configs,
                    configs.length, num_config);
            result = findBestConfig(egl, display, configs);

            if (result == null)
                throw new RuntimeException("Could not find a matching configuration"
                        + " out of " + configs.length + " available.");
        }
        return result;
    }

    /**
     * A config replaces the current pick only if each of its six sizes is at most the pick's, so
     * the result depends on array order. With minimums 8,8,8,0,16,0 and configs (8,8,8,8,24,8)
     * then (8,8,8,0,16,0), the first is taken and then replaced by the second. In the reverse
     * order the second is taken and the first is skipped, because its alpha of 8 exceeds 0.
     * Returns null for an empty array or when no config meets the minimums.
     */
    public EGLConfig findBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        EGLConfig bestConfig = null;

        // Starting at MAX_VALUE lets the first config that meets the minimums pass every upper
        // check.
        int maxRedSize = Integer.MAX_VALUE;
        int maxGreenSize = Integer.MAX_VALUE;
        int maxBlueSize = Integer.MAX_VALUE;
        int maxAlphaSize = Integer.MAX_VALUE;

        int maxDepthSize = Integer.MAX_VALUE;
        int maxStencilSize = Integer.MAX_VALUE;

        int r, g, b, a, d, s;
        EGLConfig config;

        for (int i = 0; i < configs.length; i++){

            config = configs[i];

            r = getConfigAttrib( egl, display, config, EGL10.EGL_RED_SIZE, 0);
            g = getConfigAttrib( egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
            b = getConfigAttrib( egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
            a = getConfigAttrib( egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
            d = getConfigAttrib( egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            s = getConfigAttrib( egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            // Keep the smallest config that still meets every minimum size
            if( r > maxRedSize || g > maxGreenSize|| b > maxBlueSize|| a > maxAlphaSize|| d > maxDepthSize|| s > maxStencilSize ||
                    r < redSize || g < greenSize|| b < blueSize|| a < alphaSize|| d < depthSize|| s < stencilSize )
                continue;

            maxRedSize = r;
            maxGreenSize = g;
            maxBlueSize = b;
            maxAlphaSize = a;
            maxDepthSize = d;
            maxStencilSize = s;

            bestConfig = config;
        }

        return bestConfig;
    }

    /**
     * The list ends with EGL_NONE, as EGL attribute lists require. The EGL_NONE before it is the
     * value paired with EGL_TRANSPARENT_TYPE.
     */
    private static int[] configAttribs = {
            EGL10.EGL_RENDERABLE_TYPE, 4, // This is for OpenGL ES 2.0
            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
            EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE,
            EGL10.EGL_NONE};

    /**
     * Every getConfigAttrib call reuses this buffer, so each query overwrites the previous value.
     */
    private int[] attribValue = new int[1];

    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,
                                int attribute, int defaultValue)
    {
        // A failed query yields defaultValue. findBestConfig passes 0, so such an attribute fails
        // any positive minimum.
        if (egl.eglGetConfigAttrib(display, config, attribute, attribValue))
            return attribValue[0];

        return defaultValue;
    }
}
