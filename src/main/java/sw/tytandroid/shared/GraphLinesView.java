/*
 * Draws a blue polyline through a list of points, joining each consecutive pair with a 4-pixel
 * line. Its width is the x of the size passed to the constructor. Its height comes from the
 * layout, or is 200 pixels when unconstrained.
 */
package sw.tytandroid.shared;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class GraphLinesView extends View {
	Paint paint = new Paint();
	Paint textPaint = new Paint();
	/**
	 * Copy of the caller's list, so later changes to that list don't alter the drawing.
	 */
	private ArrayList<Point> points;
	/**
	 * The view's own copy of the size; only x is read, as the measured width.
	 */
	Point viewSize;

	public GraphLinesView(Context context) {
		super(context);
		initPaint();
	}

	public GraphLinesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public GraphLinesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	public GraphLinesView(Context context, ArrayList<Point> points, Point viewSize) {
		super(context);
		paint.setColor(Color.BLUE);
	    paint.setStrokeWidth(4);
	    paint.setStyle(Paint.Style.FILL_AND_STROKE); 
	    
	    this.points = new ArrayList<Point>();
	    this.points.addAll(points);
		
		this.viewSize = new Point(viewSize.x, viewSize.y);
	}
	
	/**
	 * Also configures textPaint, with a text size of 18 dp.
	 */
	public GraphLinesView(Context context, ArrayList<Point> points, Point viewSize, int[] daysPositions) {
		super(context);
		paint.setColor(Color.BLUE);
	    paint.setStrokeWidth(4);
	    paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    
	    textPaint.setColor(Color.BLACK);
	    textPaint.setStrokeWidth(1);
	    textPaint.setStyle(Paint.Style.FILL);
	    textPaint.setTextSize(dpToPixels(18));
	    
	    this.points = new ArrayList<Point>();
	    this.points.addAll(points);
		
		this.viewSize = new Point(viewSize.x, viewSize.y);
	}

	private void initPaint() {
		    paint.setColor(Color.BLUE);
		    paint.setStrokeWidth(4);
		    paint.setStyle(Paint.Style.FILL_AND_STROKE);  
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	     int desiredHeight = measure(heightMeasureSpec);
	     int desiredWidht = viewSize.x;
	     
	     setMeasuredDimension(desiredWidht, desiredHeight);
	}
	
	/**
	 * Returns the spec size in EXACTLY and AT_MOST modes, and 200 in UNSPECIFIED mode.
	 */
	private int measure(int measureSpec) {
	     int result = 0;
	     
	     int specMode = MeasureSpec.getMode(measureSpec);
	     int specSize = MeasureSpec.getSize(measureSpec);

	     if (specMode == MeasureSpec.UNSPECIFIED) {
	         //No constraint given, use a default height
	         result = 200;
	     } else {
	         //We're stuck with predefined dimension
	    	 result = specSize;
	     }
	     return result;
	 }
	
	/**
	 * Scales dp against the 160 dpi baseline, so 18 dp at 320 dpi gives 36 px.
	 */
	private float dpToPixels(int dp) {
	    Resources r = getResources();
	    float px = dp * (r.getDisplayMetrics().densityDpi / 160f);
	    return px;
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    
	    // The loop stops one short of the end so that i+1 stays in range; with fewer than two
	    // points nothing is drawn.
	    for(int i = 0; i < points.size()-1; i++){
	    	canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i+1).x, points.get(i+1).y, paint);
	    }
	}
}
