/*
 * Static registry of shared Filter instances and filter groups. Each getXxxEffect builds its
 * Filter on the first call, either from inline GLSL vertex and fragment shader text or from an
 * asset folder, and caches it in a static field for later calls. Every one of them passes the
 * Context stored by setContext, so setContext must run first, or the Filter is built with a null
 * context. getFilterGroups creates the default and locked groups once, applies any hide flags and
 * returns both with the locked group first.
 */
package com.melnetor.filter;

import android.content.Context;

public class FilterManager {

    /**
     * Cache slots for the lazily built effects. They are public, so callers can read them
     * directly, but only the getters fill them.
     */
    public static Filter passthroughEffect;
    public static Filter matrixEffect;
    public static Filter yuvEffect;
    public static Filter vignetteEffect;
    public static Filter blurEffect;
    public static Filter brightnessEffect;
    
    private static Context appContext;
    /**
     * Hide flags recorded by hidePrincess and hideBelieve. They reach the locked group only when
     * getFilterGroups runs.
     */
    private static boolean princessHidden;
    private static boolean believeHidden;
    /**
     * Rebuilt on every getFilterGroups call, though the two groups inside it are reused.
     */
    private static FilterLibrary[] allGroups = null;
    private static FilterLibrary defaultGroup;
    private static LockedFilterGroup lockedGroup;
    
    static {
    	// Resets every static explicitly; Java already starts them as null and false.
    	appContext = null;
    	
    	princessHidden = false;
    	believeHidden = false;
    	
        passthroughEffect = null;
        matrixEffect = null;
        yuvEffect = null;
        vignetteEffect = null;
        blurEffect = null;
        brightnessEffect = null;
        
        defaultGroup = null;
        lockedGroup = null;
    }
    
    public static void setContext(Context context) {
    	appContext = context;
    }

    public static Filter getPassthroughEffect() {
        if (passthroughEffect == null) {
        	// The vertex shader passes the position through and forwards the texture coordinate.
        	// The fragment shader outputs the sampled texel unchanged.
        	String vs = 
			    "attribute vec4 aPosition;"
			  + "attribute vec2 aTextureCoord;"
			  + "varying vec2 vTextureCoord;"
			  + "void main() {" 
			  + "    gl_Position = aPosition;" 
			  + "    vTextureCoord = aTextureCoord;" 
			  + "}";
			
			String fs = "precision mediump float;" 
					+ "varying vec2 vTextureCoord;"
			        + "uniform sampler2D texture;"
			        + "\tvoid main() {"
			        + "    vec4 color = texture2D(texture, vTextureCoord);"
			        + "  gl_FragColor = color;"
			        + "}";
        	passthroughEffect = new Filter(appContext, vs, fs);
        }
        return passthroughEffect;
    }
    
    public static Filter getMatrixEffect() {
        if (matrixEffect == null) {
        	// Treats uMVPMatrix as a 3x3 transform of the 2D position. The vector (x, y, 1)
        	// multiplied by the matrix gives the new x and y, z is kept and w is 1.
        	// FilterProgram.setMatrix fills this uniform from an android.graphics.Matrix.
        	String vs =
			    "uniform mat3 uMVPMatrix;"
			  + "attribute vec4 aPosition;"
			  + "attribute vec2 aTextureCoord;"
			  + "varying vec2 vTextureCoord;"
			  + "void main() {" 
			  + "    gl_Position = vec4((vec3(aPosition.xy, 1.0)*uMVPMatrix).xy, aPosition.z, 1.0);" 
			  + "    vTextureCoord = aTextureCoord;" 
			  + "}";
			
			String fs = "precision mediump float;" 
					+ "varying vec2 vTextureCoord;"
			        + "uniform sampler2D texture;"
			        + "\tvoid main() {"
			        + "    vec4 color = texture2D(texture, vTextureCoord);"
			        + "  gl_FragColor = color;"
			        + "}";
        	matrixEffect = new Filter(appContext, vs, fs);
        }
        return matrixEffect;
    }
    
    public static Filter getYuvEffect() {
        if (yuvEffect == null) {
        	String vs = 
			    "attribute vec4 aPosition;"
			  + "attribute vec2 aTextureCoord;"
			  + "varying vec2 vTextureCoord;"
			  + "void main() {" 
			  + "    gl_Position = aPosition;" 
			  + "    vTextureCoord = aTextureCoord;" 
			  + "}";
        	// Rebuilds RGB from two textures: luma from sTexY, and chroma from sTexVU, whose first
        	// channel is read as V and alpha channel as U. The constants are the JPEG-style
        	// full-range YCbCr-to-RGB coefficients with chroma centred at 0.5. For example, Y=0.5
        	// with U=V=0.5 gives grey (0.5, 0.5, 0.5).
        	String fs = "varying mediump vec2 vTextureCoord;"
        			+ "uniform sampler2D sTexY;"
			        + "uniform sampler2D sTexVU;"
			        + "void main()"
			        + "{"
			        + "\tmediump vec4 vecY = texture2D(sTexY, vTextureCoord);"
			        + "\tmediump vec4 vecVU = texture2D(sTexVU, vTextureCoord);"
			        + "\tmediump float Y = vecY[0];"
			        + "\tmediump float V = vecVU[0];"
			        + "\tmediump float U = vecVU[3];"
			        + "\tgl_FragColor[0] = Y + 1.402*(V-0.5);"
			        + "\tgl_FragColor[1] = Y - 0.34414*(U-0.5) - 0.71414*(V-0.5);"
			        + "\tgl_FragColor[2] = Y + 1.772*(U-0.5);"
			        + "\tgl_FragColor[3] = 1.0;"
			        + "}";

            yuvEffect = new Filter(appContext, vs, fs);
        }
        return yuvEffect;
    }
    
    public static Filter getVignetteEffect() {
        if (vignetteEffect == null) {
        	// Built from the asset folder path rather than from inline shader text.
        	vignetteEffect = new Filter(appContext, "filters/default/vignette");
        }
        return vignetteEffect;
    }
    
    public static Filter getBlurEffect() {
        if (blurEffect == null) {
        	String vs = 
        			  "attribute vec4 aPosition;"
        			  + "attribute vec2 aTextureCoord;"
        			  + "varying vec2 vTextureCoord;"
        			  + "void main() {" 
        			  + "    gl_Position = aPosition;" 
        			  + "    vTextureCoord = aTextureCoord;" 
        			  + "}";
        	// Averages a 3x3 neighbourhood spaced 5/1000 of the texture apart (the sum times
        	// 0.111, about 1/9). doblur then mixes original and blur by distance from the centre,
        	// where total is about 0.707. At the centre the ratio (total-d)/total is 1, smoothstep
        	// gives 1, and the pixel stays sharp. At a corner d equals total, the ratio is 0, and
        	// the pixel is fully blurred. fpercent finally blends that result with the original,
        	// and 0 leaves the image untouched.
        	String fs = 
        			    "precision mediump float;\n"
        			  + "varying highp vec2 vTextureCoord;\n"
        			  + "uniform sampler2D texture;\n"
        			  + "uniform float fpercent;\n"
        			  + "vec3 doblur (vec3 orig, vec3 blur) {\n"
        			  + "\tvec2 center = vec2(0.5);\n"
        			  + "\tvec3 rgb;\n"
        			  + "\tfloat d=distance(vTextureCoord, center);\n"
        			  + "\tfloat total = distance(vec2(0.0),vec2(0.5));\n" 
        			  + "\tfloat pp = smoothstep(0.0,0.9,(total - d)/total); \n"
        			  + "\trgb = pp * orig + blur * (1.0 - pp);\n"
        			  + "\treturn rgb;\n" 
        			  + "}\n" 
        			  + "void main() {\n"
        			  + " vec3 orig = texture2D (texture,vTextureCoord).rgb;\n"
        			  + "\tvec3 s  = orig.rgb;\n"
        			  + "\tvec2 img_size = vec2(1000.0);\n"
        			  + "\tvec3 sample[9];\n"
        			  + "\tfloat disy= 5./img_size.x;\n"
        			  + "\tfloat disx= 5./img_size.y;\n"
        			  + "\tsample[0] = texture2D(texture, vTextureCoord + vec2(-disx,disy)).rgb;\n"
        			  + "\tsample[1] = texture2D(texture, vTextureCoord + vec2(0.0,disy)).rgb;\n"
        			  + "\tsample[2] = texture2D(texture, vTextureCoord + vec2(disx,disy)).rgb;\n"
        			  + "\tsample[3] = texture2D(texture, vTextureCoord + vec2(-disx,0.0)).rgb;\n"
        			  + "\tsample[4] = orig;\n"
        			  + "\tsample[5] = texture2D(texture, vTextureCoord + vec2(disx,0.0)).rgb;\n"
        			  + "\tsample[6] = texture2D(texture, vTextureCoord + vec2(-disx,-disy)).rgb;\n"
        			  + "\tsample[7] = texture2D(texture, vTextureCoord + vec2(0.0,-disy)).rgb;\n"
        			  + "\tsample[8] = texture2D(texture, vTextureCoord + vec2(disx,-disy)).rgb;\n"
        			  + "\tvec3 blur = (sample[4] + sample[0] + sample[1] + sample[2] + sample[3] "
        			  + " + \tsample[5] + sample[6] + sample[7] + sample[8]) * 0.111;\n"
        			  + "\ts = doblur(orig, blur);\n"
        			  + "\ts = s * fpercent + (1.0 - fpercent) * orig;\n"
        			  + "\tgl_FragColor = vec4(s, 1.0);\n"
        			  + "}";
        	
        	blurEffect = new Filter(appContext, vs, fs);
        }
        return blurEffect;
    }
    
    public static Filter getBrightnessEffect() {
        if (brightnessEffect == null) {
        	brightnessEffect = new Filter(appContext, "filters/default/brightness");
        }
        return brightnessEffect;
    }
    
    public static void hidePrincess() {
    	princessHidden = true;
    }
    
    public static void hideBelieve() {
    	believeHidden = true;
    }
    
    /**
     * Hide flags are reapplied on each call. They only ever switch on, so a hide requested after
     * the groups were built takes effect on the next call.
     */
    public static FilterLibrary[] getFilterGroups() {
    	if (defaultGroup == null) {
    		defaultGroup = new FilterLibrary(appContext, "filters/default");
    	}
    	if (lockedGroup == null) {
    		lockedGroup = new LockedFilterGroup(appContext, "filters/locked");
    	}
    	if (princessHidden) {
    		lockedGroup.hidePrincess();
    	}
    	if (believeHidden) {
    		lockedGroup.hideBelieve();
    	}
    	// The locked group always comes first in the returned array.
    	allGroups = new FilterLibrary[] {
        	lockedGroup,
        	defaultGroup
    	};
    	return allGroups;
    }
}
