package com.velrotia.frame2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.Print.ViewPrintAdapter;

/**
 * View with one-finger pan and pinch zoom. Subclasses wrap their drawing in startDraw and endDraw.
 */
public class PanZoomView extends View {

    /**
     * The context this view was made in; printPDF prints through it.
     */
    private Context context;
    private Bitmap bitmap;

    // Last touch position, in scaled coordinates
    private float mLastTouchX;
    private float mLastTouchY;
    // These two variables keep track of the amount we need to translate the canvas along the X
    // and the Y coordinate
    private float mPosX;
    private float mPosY;

    private float cX;
    private float cY;
    private float scalePointX;
    private float scalePointY;

    private Rect mRect;

    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor = 1.f;

    public PanZoomView(Context context) {
        super(context);
        this.context = context;
        // Create our ScaleGestureDetector
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.large_bitmap);
    }

    /**
     * Must be paired with endDraw. The save lets restore undo both transforms. The canvas is
     * scaled about the pinch focus and then translated, so mPosX and mPosY are in zoomed units.
     */
    protected void startDraw(Canvas canvas){

        // This calls View.onDraw, not this class's onDraw, so the bitmap is drawn only when a
        // subclass calls super.onDraw.
        super.onDraw(canvas);

        mRect = canvas.getClipBounds();

        canvas.save();

        canvas.scale(mScaleFactor, mScaleFactor, scalePointX, scalePointY);
        canvas.translate(mPosX, mPosY);
    }
    protected void endDraw(Canvas canvas){
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAlpha(125);
        paint.setTextSize(20);

        canvas.drawARGB(255, 125, 125, 125);

        canvas.drawBitmap(bitmap, 0, 0, null);

        canvas.drawCircle(cX, cY, 10, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(event);

        float translatedX;
        float translatedY;

        // Masking drops the pointer index. Moves follow pointer 0; when a finger lifts, the
        // one that becomes pointer 0 sets the last touch position.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                translatedX = (event.getX()- scalePointX)/mScaleFactor;
                translatedY = (event.getY()- scalePointY)/mScaleFactor;

                // This inverts the canvas transform. With scale 2, focus 100, mPosX 20 and touch
                // 300: (300 - 100) / 2 = 100, and 100 - 20 + 100 = 180 in content units.
                cX = translatedX - mPosX + scalePointX;
                cY = translatedY - mPosY + scalePointY;

                mLastTouchX = translatedX;
                mLastTouchY = translatedY;

                break;

            case MotionEvent.ACTION_UP:

                translatedX = (event.getX()- scalePointX)/mScaleFactor;
                translatedY = (event.getY()- scalePointY)/mScaleFactor;

                cX = translatedX - mPosX + scalePointX;
                cY = translatedY - mPosY + scalePointY;

                mLastTouchX = 0;
                mLastTouchY = 0;

                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                translatedX = (event.getX()- scalePointX)/mScaleFactor;
                translatedY = (event.getY()- scalePointY)/mScaleFactor;

                cX = translatedX - mPosX + scalePointX;
                cY = translatedY - mPosY + scalePointY;

                // Use ScaleGestureDetector.isInProgress() to determine whether the user is scaling instead
                if (!mScaleDetector.isInProgress()) {

                    // Calculate the distance moved
                    float dx = (translatedX - mLastTouchX);
                    float dy = (translatedY - mLastTouchY);

                    // Translate the canvas
                    mPosX += dx;
                    mPosY += dy;

                    invalidate();
                }

                // Remember this touch position for the next move event
                mLastTouchX = translatedX;
                mLastTouchY = translatedY;
                break;

            case MotionEvent.ACTION_POINTER_UP:

                int stay = event.getActionIndex() == 0 ? 1 : 0;
                mLastTouchX = (event.getX(stay)- scalePointX)/mScaleFactor;
                mLastTouchY = (event.getY(stay)- scalePointY)/mScaleFactor;
                break;
        }

        // Always returns true so the view keeps receiving the rest of each gesture.
        return true;
    }

    // Listens for the pinch/zoom gesture
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            mScaleFactor *= detector.getScaleFactor();

            scalePointX = detector.getFocusX();
            scalePointY = detector.getFocusY();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.25f, Math.min(mScaleFactor, 10.0f));

            invalidate();
            return true;
        }

    }

    public void printPDF() {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        String jobName = "SampleApp printing pdf";
        PrintDocumentAdapter pda = new ViewPrintAdapter(context, this);

        printManager.print(jobName, pda, null);
    }

    public void onFileOpen(String path, String fname) {

    }

    public void onFileSave(String path, String fname) {

    }
}
