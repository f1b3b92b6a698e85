/*
 * Draws TasksCompletedView into a 200 by 200 bitmap and reads single pixels to check where the
 * circle, the progress ring, the first and second rings and the finish picture fall, with sizes
 * and colours set as XML attributes. Native graphics mode makes the canvas produce real pixels.
 */
package com.main.apps.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.dalrarel.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasksCompletedViewTest {

	@Test
	public void drawsTheRingWithItsAttributes() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.circleRadius, "40px")
				.addAttribute(R.attr.circleStrokeWidth, "8px")
				.addAttribute(R.attr.colorCircle, "#ff0000")
				.addAttribute(R.attr.colorRing, "#00ff00")
				.addAttribute(R.attr.colorRingFirst, "#0000ff")
				.addAttribute(R.attr.colorRingSecond, "#ffff00")
				.build();
		TasksCompletedView view = new TasksCompletedView(RuntimeEnvironment.getApplication(), attrs);
		view.setProgress(50);

		Bitmap bitmap = draw(view);
		// the circle (radius 40) in its colour, the progress ring over its right half only
		assertEquals(Color.RED, bitmap.getPixel(100, 100));
		// 34 px from the centre is still inside the 40 px circle: green on the right where the
		// ring is drawn, red on the left where it is not.
		assertEquals(Color.GREEN, bitmap.getPixel(100 + 34, 100));
		assertEquals(Color.RED, bitmap.getPixel(100 - 34, 100));
		// the first and second rings at the top, nothing beyond them
		assertEquals(Color.BLUE, bitmap.getPixel(100, 100 - 37));
		assertEquals(Color.YELLOW, bitmap.getPixel(100, 100 - 42));
		// 47 px above the centre lies beyond both rings, and the bitmap starts fully transparent,
		// so 0 means nothing was drawn there.
		assertEquals(0, bitmap.getPixel(100, 100 - 47));

		// drawFinish(true) makes the next draw show the finish picture.
		view.drawFinish(true);
		bitmap = draw(view);
		// the finish picture sits above the centre
		assertEquals(0xFF8BC34A, bitmap.getPixel(100, 100 - 30));
	}

	private static Bitmap draw(View view) {
		// Exact 200 px specs and a layout at the origin put the view's centre at 100, 100, the
		// point every offset above starts from.
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
