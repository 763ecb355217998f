/*
 * Draws the values as a red polyline across the whole view, with the lowest value at the bottom
 * edge and the highest at the top.
 */
package it.gm.hotmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The altitude profile of a track, scaled between its lowest and highest value.
 */
public class HMPViewGrafo extends View {

	int[] valori = null;
	Paint paint;

	public HMPViewGrafo(Context context, AttributeSet attrs) {
		super(context, attrs);
		createPaint();
	}

	public HMPViewGrafo(Context context) {
		super(context);
		createPaint();
	}

	void createPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
		// The stroke is 2 dp, converted to pixels with the screen density.
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setValArray(int[] val) {
		// The array is held, not copied, and invalidate schedules a redraw with it.
		valori = val;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Fewer than two points make no line, and a single point would divide by zero in the x
		// step below.
		if (valori == null || valori.length < 2)
			return;
		int min = valori[0], max = valori[0];
		for (int v : valori) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		// Subtracting 1 puts the last point on the last pixel instead of just outside the view.
		float w = getWidth() - 1, h = getHeight() - 1;
		Path path = new Path();
		for (int i=0; i<valori.length; i++) {
			// Points are spread evenly; for 5 values and a width of 401, w is 400 and x runs 0,
			// 100, 200, 300, 400.
			float x = w * i / (valori.length - 1);
			// A flat profile is drawn at half height.
			float y = (max == min) ? h / 2 : h - h * (valori[i] - min) / (max - min);
			if (i == 0) path.moveTo(x, y);
			else path.lineTo(x, y);
		}
		canvas.drawPath(path, paint);
	}
}
