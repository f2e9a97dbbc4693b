/*
 * Draws a horizontal strip of three day markers (today, tomorrow and the day after), 6 pixels from
 * the top. Each marker's x offset is a column count from daysPositions times columnWidth. The
 * caller feeds the current horizontal scroll through setScrollPosition. onDraw uses it to pin the
 * marker of the section being scrolled through to the left edge, while the other markers stay at
 * their fixed offsets. Width is fixed by the constructor's size; height comes from the layout, or
 * is 30 pixels when unconstrained.
 */
package sw.tytandroid.shared;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import sw.tytandroid.R;

public class GraphicButtonsView extends View {
	Paint paint = new Paint();
	Paint textPaint = new Paint();
	Point viewSize;
	/**
	 * Column indices where tomorrow and the day after begin. At least two entries are read, and
	 * the array is kept by reference.
	 */
	private int[] daysPositions;
	/**
	 * Pixel width of one column; daysPositions entries are multiplied by it to get the marker x
	 * offsets.
	 */
	private int columnWidth;
	/**
	 * Horizontal scroll offset in pixels, 0 until set.
	 */
	private int scrollPosition;

	public GraphicButtonsView(Context context) {
		super(context);
		initPaint();
	}

	public GraphicButtonsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public GraphicButtonsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	public GraphicButtonsView(Context context, Point viewSize, int[] daysPositions, int columnWidth) {
		super(context);
		paint.setColor(Color.BLUE);
	    paint.setStrokeWidth(1);
	    paint.setStyle(Paint.Style.FILL_AND_STROKE); 
	    
	    textPaint.setColor(Color.BLACK);
	    // This second call overrides the first, so text is white.
	    textPaint.setColor(Color.WHITE);
	    textPaint.setStrokeWidth(1);
	    textPaint.setStyle(Paint.Style.FILL);
	    textPaint.setTextSize(dpToPixels(15));
		
		this.viewSize = new Point(viewSize.x, viewSize.y);
		
		this.daysPositions = daysPositions;
		
		this.columnWidth = columnWidth;
		
		this.scrollPosition = 0;
	}

	public int getScrollPosition() {
		return scrollPosition;
	}

	/**
	 * Does not redraw by itself; the caller must invalidate the view for onDraw to use the new
	 * value.
	 */
	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}

	private void initPaint() {
		    paint.setColor(Color.BLUE);
		    paint.setStyle(Paint.Style.FILL_AND_STROKE);  
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	     int desiredHeight = measure(heightMeasureSpec);
	     int desiredWidht = viewSize.x;
	     
	     setMeasuredDimension(desiredWidht, desiredHeight);
	}
	
	/**
	 * Returns the spec size in EXACTLY and AT_MOST modes, and 30 when unconstrained.
	 */
	private int measure(int measureSpec) {
	     int result = 0;
	     
	     int specMode = MeasureSpec.getMode(measureSpec);
	     int specSize = MeasureSpec.getSize(measureSpec);

	     if (specMode == MeasureSpec.UNSPECIFIED) {
	         //No constraint given, use a default height
	         result = 30;
	     } else {
	         //We're stuck with predefined dimension
	    	 result = specSize;
	     }
	     return result;
	 }
	
	/**
	 * Computes dp times densityDpi over 160, so 15 dp at 240 dpi gives 22.5 px.
	 */
	private float dpToPixels(int dp) {
	    Resources r = getResources();
	    float px = dp * (r.getDisplayMetrics().densityDpi / 160f);
	    return px;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    
	    // The marker for the section being scrolled through is drawn at scrollPosition, so it
	    // sticks to the left edge. The 10 px margin hands over before the next marker is reached.
	    // The first marker is drawn only when the first day spans more than 2 columns.
	    if(this.scrollPosition == 0){
		    // Example: with columnWidth 40 and daysPositions {6, 30}, tomorrow sits at 240 px and
		    // the day after at 1200 px.
		    if(daysPositions[0] > 2)
	    		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.today_graph), 0, 6, paint);
	    	
	    	canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tomorrow_graph), daysPositions[0]*columnWidth, 6, paint);
	    	canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.past_tomorrow_graph), daysPositions[1]*columnWidth, 6, paint);
	    }else if(this.scrollPosition > 0 && this.scrollPosition < daysPositions[0]*columnWidth - 10){
	    	if(daysPositions[0] > 2)
	    		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.today_graph), this.scrollPosition, 6, paint);
	    	
	    	canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tomorrow_graph), daysPositions[0]*columnWidth, 6, paint);
	    	canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.past_tomorrow_graph), daysPositions[1]*columnWidth, 6, paint);
	    }else if(this.scrollPosition >= daysPositions[0]*columnWidth - 10 && this.scrollPosition < daysPositions[1]*columnWidth - 10){
	    	if(daysPositions[0] > 2)
	    		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.today_graph), 0, 6, paint);
	    	
	    	canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tomorrow_graph), this.scrollPosition, 6, paint);
	    	canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.past_tomorrow_graph), daysPositions[1]*columnWidth, 6, paint);
	    }else{
	    	// Reached from 1190 px onward in the example. It is also reached for any negative
	    	// scrollPosition, since the earlier branches need zero or more.
	    	if(daysPositions[0] > 2)
	    		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.today_graph), 0, 6, paint);
	    	
	    	canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tomorrow_graph), daysPositions[0]*columnWidth, 6, paint);
	    	canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.past_tomorrow_graph), this.scrollPosition, 6, paint);
	    }
	}
}
