/*
 * Draws a compass: a fixed bitmap, with a second bitmap on top turned by minus valBussola degrees
 * about the view centre. setVal moves the value towards a target in up to 20 equal steps, and each
 * step goes through updateBussola, which stores the value and invalidates the view.
 */
package it.gm.hotmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import it.gm.common.Trace;

public class HMPViewBussola extends View {

	Bitmap bmpFix;
	Bitmap bmpMob;
	float valBussolaPre = 0;
	float valBussola = 0;
	boolean inDisegno = false;
	/**
	 * Built once on the first draw from the view size at that moment, then reused.
	 */
	RectF rect = null;
	
	Path path;
	Paint paint;
	Paint paintSfondo;
	
	
	public HMPViewBussola(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bmpFix = BitmapFactory.decodeResource(getResources(),R.drawable.compassfix);
		bmpMob = BitmapFactory.decodeResource(getResources(),R.drawable.compassmob);
		createPaint();
	}

	public HMPViewBussola(Context context, AttributeSet attrs) {
		super(context, attrs);
		bmpFix = BitmapFactory.decodeResource(getResources(),R.drawable.compassfix);
		bmpMob = BitmapFactory.decodeResource(getResources(),R.drawable.compassmob);
		createPaint();
	}

	public HMPViewBussola(Context context) {
		super(context);
		bmpFix = BitmapFactory.decodeResource(getResources(),R.drawable.compassfix);
		bmpMob = BitmapFactory.decodeResource(getResources(),R.drawable.compassmob);
		createPaint();
	}
	
	void createPaint() {
		paintSfondo = new Paint();
		paintSfondo.setStyle(Paint.Style.FILL);
		paintSfondo.setColor(Color.WHITE);
		paintSfondo.setAlpha(127);
		
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		path = new Path();
	}

	// Animates the needle towards the new value in at most 20 steps
	public void setVal(float val) {
		// Changes under one degree are dropped, and so is a call made while a previous step loop
		// is still running.
		if (inDisegno || Math.abs(valBussolaPre-val)<1)
			return;
		inDisegno = true;
		float step;
		// nStep is at least 1 here, since the difference is at least 1. From 0 to 90 it is 20
		// steps of 4.5; from 0 to 5.5 it is 5 steps of 1.1.
		int nStep = Math.min(20,(int)Math.abs(val-valBussolaPre));
		step = (val-valBussolaPre)/nStep;
		for (int i=1;i<=nStep;i++) {
			updateBussola(valBussolaPre+i*step);
		}
		Trace.d("Bussola: "+val);
		valBussolaPre = val;
		valBussola = val;
		inDisegno = false;
	}
	
	public void updateBussola(float val) {
		valBussola = val;
		invalidate();
	}


	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		
		if (bmpMob==null || bmpFix==null)
			return;

		canvas.save();
		// Moving the origin to the centre lets rect sit around (0,0), so the rotation below pivots
		// on the middle of the view.
		canvas.translate(getWidth()/2, getHeight()/2);
		
		if (rect==null) {
			rect = new RectF(-getWidth()/2, -getHeight()/2, getWidth()/2, getHeight()/2);
		}
		
		canvas.drawBitmap(bmpFix, null, rect, null);
		// The value is negated, so a positive value turns the upper bitmap counter-clockwise.
		canvas.rotate(-valBussola,0,0);
		canvas.drawBitmap(bmpMob, null, rect, null);
		
		canvas.restore();
    }	
}
