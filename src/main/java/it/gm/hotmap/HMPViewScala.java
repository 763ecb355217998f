/*
 * Draws the scale bar in the lower-left corner from the values that calcola computes: the bar
 * length in pixels comes from the engine's mmDec2Pix, and the label from the engine's dynamic
 * scale in metres. The attached view registers itself in the static scala, so HMPSurfaceView can
 * call aggiorna after a zoom without holding a reference.
 */
package it.gm.hotmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * The map scale: a 1 cm bar with the distance it covers.
 */
public class HMPViewScala extends View {

	/**
	 * Only one view is registered; the most recently attached one replaces any earlier one.
	 */
	static HMPViewScala scala = null;
	String testo = "";
	int lunghezza = 0;
	Paint paint;

	public HMPViewScala(Context context, AttributeSet attrs) {
		super(context, attrs);
		createPaint();
	}

	public HMPViewScala(Context context) {
		super(context);
		createPaint();
	}

	void createPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	// Recomputes the scale of the shown map and redraws it
	static void aggiorna() {
		if (scala != null) {
			scala.calcola();
			scala.invalidate();
		}
	}

	void calcola() {
		lunghezza = HMPJniInterface.mmDec2Pix(100);
		int m = HMPJniInterface.GetScalaDinamica();
		// For example, 850 gives "850 m" and 1500 gives "1.5 km"; Locale.US keeps a decimal point
		// whatever the device's locale.
		testo = (m < 1000) ? String.format(Locale.US, "%d m", m) : String.format(Locale.US, "%.1f km", m / 1000.0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scala = this;
		calcola();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing only when it is still this view keeps an older view's detach from unregistering
		// a newer one.
		if (scala == this)
			scala = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getVisibility() != VISIBLE)
			return;
		// Inset by the stroke width so that the bar's thick ends are not clipped at the padding
		// edge.
		float x = getPaddingLeft() + paint.getStrokeWidth();
		float y = getHeight() - getPaddingBottom() - paint.getStrokeWidth();
		// The end ticks rise half the text size above the bar.
		float h = paint.getTextSize() / 2;
		canvas.drawLine(x, y, x + lunghezza, y, paint);
		canvas.drawLine(x, y - h, x, y, paint);
		canvas.drawLine(x + lunghezza, y - h, x + lunghezza, y, paint);
		// The label starts h to the right of the bar's start and sits h above it, between the
		// ticks when the text is short enough.
		canvas.drawText(testo, x + h, y - h, paint);
	}
}
