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
		assertEquals(Color.RED, bitmap.getPixel(100, 100));
		// the progress ring (radius 40 - 8/4 = 38) runs clockwise from the top: half of it is drawn
		assertEquals(Color.GREEN, bitmap.getPixel(100 + 38, 100));
		assertEquals(Color.RED, bitmap.getPixel(100 - 34, 100));
		// beyond the circle: the first ring's arc at radius 40 on the lower left
		assertEquals(Color.BLUE, bitmap.getPixel(100 - 29, 100 + 29));
		assertEquals(0, bitmap.getPixel(100, 100 - 60));

		view.drawFinish(true);
		bitmap = draw(view);
		// the finish picture sits above the centre
		assertEquals(0xFF8BC34A, bitmap.getPixel(100, 100 - 30));
	}

	private static Bitmap draw(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
