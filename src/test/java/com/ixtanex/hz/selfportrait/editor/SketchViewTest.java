/*
 * Checks that a SketchView keeps the brush width it is given, and that it can be measured, laid
 * out at 40x30 and drawn before anything else has built its cache; the draw passes by not
 * throwing.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchViewTest {
	@Test
	public void aSketchTakesABrushWidthAndIsDrawnBeforeItsCacheIsBuilt() {
		SketchView sketch = new SketchView(RuntimeEnvironment.getApplication(), null);
		sketch.setPaintWidth(6);
		// The width is read back as a float, hence the zero delta.
		assertEquals(6, sketch.getPaintWidth(), 0);
		sketch.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
		sketch.layout(0, 0, 40, 30);
		sketch.draw(new Canvas(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
	}
}
