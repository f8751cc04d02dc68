/*
 * Wraps a decoded drawable resource and draws it on a Canvas anchored at a chosen point instead of
 * its top-left corner. Each constructor decodes through Draw2D's app context, records width and
 * height, then sets the offsets that Draw subtracts.
 */
package math;

import Draw.Draw2D;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velrotia.frame2d.R;

public class MyBitmap {
	private Bitmap bm;
	public float W;
	public float H;
	private float offX;
	private float offY;

	public MyBitmap(){
		bm = BitmapFactory.decodeResource(
				Draw2D.getAppContext().getResources(), 
				R.drawable.frame); 
		this.W = this.bm.getWidth();
		this.H = this.bm.getHeight();
		// Default anchor is the horizontal centre of the top edge.
		this.offX = W/2;
		this.offY = 0;
	}
	
	public MyBitmap(int pic){
		bm = BitmapFactory.decodeResource(
				Draw2D.getAppContext().getResources(), 
				pic); 
		this.W = this.bm.getWidth();
		this.H = this.bm.getHeight();
		this.offX = W/2;
		this.offY = 0;
	}
	
	public MyBitmap(int pic, int offSetX, int offSetY){
		this.bm = BitmapFactory.decodeResource(
				Draw2D.getAppContext().getResources(), 
				pic); 
		this.W = this.bm.getWidth();
		this.H = this.bm.getHeight();
		this.SetJustify(offSetX, offSetY);
	}

	/**
	 * X codes 0, 1, 2 anchor left, centre, right; Y codes 0, 1, 2 anchor bottom, middle, top. Any
	 * other code leaves that offset unchanged. Example: W=100, X code 1 gives offX=50, so drawing
	 * at x=200 puts the left edge at 150.
	 */
	public void SetJustify(int offSetX, int offSetY) {
		switch (offSetX) {
		case 0:
			this.offX = 0;
			break;
		case 1:
			this.offX = W /2;
			break;
		case 2:
			this.offX = W;
			break;
		}
		
		switch (offSetY) {
		case 0:
			this.offY = H;
			break;
		case 1:
			this.offY = H / 2;
			break;
		case 2:
			this.offY = 0;
			break;
		}
	}

	public void Draw(Canvas canvas
			, float x, float y){
		canvas.drawBitmap(bm, x - this.offX, y - this.offY, null);
	}

}
