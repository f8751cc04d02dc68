/*
 * Extends PanZoomView so that its base picture and a translucent green diagonal line are both
 * drawn under the current pan and zoom transform.
 */
package com.velrotia.frame2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

public class MainView extends PanZoomView{

    public MainView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // startDraw saves the canvas and endDraw restores it, so every draw call must sit between
        // the two.
        startDraw(canvas);
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(125);
        paint.setStrokeWidth(5);
        canvas.drawLine(0, 0, 800, 1200, paint);
        endDraw(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

}
