/*
 * Draws a vertical timeline of steps and reports taps on them. setStepData sorts the steps in
 * descending order of their time strings, sets a minimum height, starts a DownloadThread that
 * reports to a StepViewHandler bound to this view, and asks for a redraw. onDraw draws a line down
 * the middle of the screen width. Along it, every itemHeight dp, it draws one circular picture per
 * step with the title and time beside it, on alternating sides, and rebuilds hitRects in step
 * order. onTouchEvent checks a lifted finger against those rectangles and sends message 82002 to
 * the parent handler with the tapped step, or null.
 */
package com.hs.education.step;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.hs.education.R;
import com.hs.education.TouchRegion;
import com.hs.response.step.StepItem;
import com.hs.util.AppUtils;
import com.hs.util.BitmapUtils;
import com.hs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomStepView extends View {

	/**
	 * Height of one step row in dp; measureSize, onDraw and setStepData each convert it to pixels
	 * the same way.
	 */
	public int itemHeight = 100;
	DownloadThread loader;
	
	private Handler parentHandle = null;
	private Handler loaderHandler = null;
	private Paint paint = new Paint();
	/**
	 * Steps in drawing order; null after setStepData gets a null or empty list, which onDraw and
	 * measureSize treat as no steps.
	 */
	List steps = new ArrayList();
	/**
	 * Local image paths matched to steps by index; a null or short list makes loadImage return
	 * null, so the default picture is drawn.
	 */
	List imagePaths = null;
	/**
	 * Tap rectangles kept parallel to steps: entry i is the picture bounds of step i from the last
	 * onDraw.
	 */
	List hitRects = new ArrayList();
	
	public CustomStepView(Context context,Handler handle) {
		super(context);
		setParentHandle(handle);
	}

	public CustomStepView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomStepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * EXACTLY returns the given size. Otherwise it returns padding plus itemHeight dp per step, the
	 * height onDraw uses, capped by the given size under AT_MOST. For example, 4 steps at density
	 * 1.5 with 20 px padding give 620; AT_MOST 500 gives 500. Width is sized from the step count too.
	 */
	private int measureSize(int measureSpec, boolean isWidth) {
		int stepCount = (this.steps == null) ? 0 : this.steps.size();
		Log.e("MyLog",String.valueOf(stepCount));
		int result = 0;
		// 解析MeasureSpec
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// 需要的内边距
		int padding = 0;
		if (isWidth)
		{
			padding = getPaddingLeft() + getPaddingRight();
		}
		else
		{
			padding = getPaddingTop() + getPaddingBottom();
		}
		if (specMode == MeasureSpec.EXACTLY)// 确定模式，Android已经帮助计算好确切的大小
		{
			// 直接使用Measure建议的大小返回即可
			result = specSize;
		}
		else
		{// 非精确模式，大小需要计算
			
			int innerSize = DensityUtil.dpToPx(getContext(), stepCount * this.itemHeight);
			result = (padding + innerSize);
			
			if (specMode == MeasureSpec.AT_MOST)// 最大值模式
			{
				// 在wrap_content的情况下为最大值
				{
					result = Math.min(result, specSize);
				}
			}

		}
		return result;
	}

	
	/**
	 * Returns null when there is no path at cursorIndex; decodeFile also gives null for a file it
	 * cannot decode, and onDraw then draws the default picture.
	 */
	private Bitmap loadImage(int cursorIndex){
		if((this.imagePaths!=null) && (this.imagePaths.size()>=(cursorIndex+1))){
			
			String localPath = (String)this.imagePaths.get(cursorIndex);
			return BitmapFactory.decodeFile(localPath);
		}
		return null;
	}
	
	/**
	 * Insertion sort into a new list: each item goes before the first entry whose time compares
	 * smaller, so equal times keep their input order. For example times b, c, a give [b], then [c,
	 * b], then a is appended for [c, b, a]. Null or empty input returns null, not an empty list.
	 */
	private List sortSteps(List inputSteps){
		if((inputSteps==null) || (inputSteps.size()==0)){
			return null;
		}
		List r = new ArrayList();
		
		//降序排列
		for(int i=0;i<inputSteps.size();i++){
			StepItem item = (StepItem)inputSteps.get(i);
			int rLength = r.size();
			boolean isAdd = false;
			for(int j=0;j<rLength;j++){
				StepItem temp = (StepItem)r.get(j);
				if(item.time.compareTo(temp.time)>0){
					r.add(j, item);
					isAdd = true;
					break;
				}
			}
			if(isAdd==false){
				r.add(item);
			}
		}
		return r;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		Log.e("MyLog","i was draw1");
		super.onDraw(canvas);
		
		if((this.steps==null) || (this.steps.size()==0)){
			return;
		}
		
		Log.e("MyLog","i was draw1-a");
		
		// Same height as measureSize computes from the step count, without padding.
		int localHeight = this.steps.size()*this.itemHeight;
		int pixelHeight = DensityUtil.dpToPx(getContext(), localHeight);
		
		//获取屏幕宽度、高度
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int total_height = dm.heightPixels;
		int total_width = dm.widthPixels;
		
		//中间线的顶点Y
		int lineStartY = 0;
		int lineStartX = total_width/2;
		int lineEndY = pixelHeight;
		int lineEndX = total_width/2;
		//画中间的线
		paint.setStrokeWidth(5f);
		paint.setColor(this.getResources().getColor(R.color.grow_color));
		canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);
		
		//加载步骤元素(圆点)背景
		Bitmap eachstepBase = BitmapFactory.decodeResource(this.getResources(), R.drawable.eachstep);
		// This bitmap is only used for its size, which sets every picture and hit rectangle.
		int eachstepBaseWidth = eachstepBase.getWidth();
		int eachstepBaseHeight = eachstepBase.getHeight();
		
		//加载步骤元素(圆点)中显示的内容
		Bitmap defaultContentImg = BitmapFactory.decodeResource(this.getResources(), R.drawable.test);
		
		Bitmap realContentImg = BitmapUtils.toCircle(defaultContentImg);
		
		// The default picture is made round and scaled to that size on every draw; downloaded
		// images are then scaled to match it.
		realContentImg = AppUtils.scaleBitmap(realContentImg, eachstepBaseWidth, eachstepBaseHeight);
		
		paint.setTextSize(20f);
		paint.setColor(0xFFFFFFFF);
		
		//清空区域
		this.hitRects.clear();
		
		boolean isLeft = false;
		//画圆点及文字
		for(int i=0;i<this.steps.size();i++){
			StepItem stepItem = (StepItem)this.steps.get(i);
			
			// Even rows put text right of the picture, odd rows left.
			isLeft = (i%2==0) ? false : true;
			
			int circleX = lineStartX;
			int circleY = lineStartY+DensityUtil.dpToPx(getContext(),this.itemHeight)*i;
			
			int circleLeft = circleX-eachstepBaseWidth/2;
			// The picture's top sits half a base height below the row's point. With 150 px per 100
			// dp row and a 60 px base, row 2 has circleY 300 and circleTop 330.
			int circleTop = circleY+eachstepBaseHeight/2;
			
			Bitmap eachImage = this.loadImage(i);
			if(eachImage==null){
				//画步骤元素中的图片(圆)
				canvas.drawBitmap(realContentImg, circleLeft, circleTop, paint);
			}
			else {
				Bitmap realContentImgX = AppUtils.scaleBitmap(eachImage, realContentImg.getWidth(), realContentImg.getHeight());
				
				canvas.drawBitmap(realContentImgX, circleLeft, circleTop, paint);
			}
			
			// Same bounds as the picture just drawn, so a tap maps to what is shown.
			Rect itemRect = new Rect(circleLeft, circleTop, circleLeft+eachstepBaseWidth, circleTop+eachstepBaseHeight);
			this.hitRects.add(itemRect);
			
			int textTitleX = circleX;
			int textDateX = circleX;
			if(isLeft){
				// Left side: the text starts so the wider of time and title ends at the picture's
				// left edge.
				int width1 = (int)paint.measureText(stepItem.time);
				int width2 = (int)paint.measureText(stepItem.title);
				textDateX = (circleLeft-Math.max(width1, width2));
				textTitleX = textDateX;
			}
			else{
				// isLeft is false here, so this is the picture's right edge, circleLeft plus the
				// base width.
				textDateX = (circleLeft+(isLeft?-eachstepBaseWidth:eachstepBaseWidth));
				textTitleX = textDateX;
			}
			
			//画步骤标题
			canvas.drawText(stepItem.title, textTitleX, circleTop+2*eachstepBaseHeight/5, paint);
			
			
			//画步骤日期
			canvas.drawText(stepItem.time, textDateX, circleTop+4*eachstepBaseHeight/5, paint);
		}
		Log.e("MyLog","i was draw2");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = measureSize(widthMeasureSpec,true);
		int height = measureSize(heightMeasureSpec,false);
		
		
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isOnItem = false;
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		//获取按下点的坐标  
		Point p = new Point(x, y);
		// Only ACTION_UP does work; returning true for every event keeps the rest of the gesture
		// coming after ACTION_DOWN.
		switch (action) {
		case MotionEvent.ACTION_UP:
			for(int i=0;i<this.hitRects.size();i++){
				Rect r = (Rect)this.hitRects.get(i);
				// The first rectangle containing the point wins, and the step at the same index is
				// sent.
				isOnItem = TouchRegion.containsPoint(p, r);
				if(isOnItem){
					Message msg = new Message();
					msg.what = 82002;
					msg.obj = this.steps.get(i);
					// parentHandle must be set, by the two-argument constructor or
					// setParentHandle, before any tap.
					this.parentHandle.sendMessage(msg);
					break;
				}
			}
			// A miss still sends 82002, with a null object.
			if(!isOnItem){
				Message msg = new Message();
				msg.what = 82002;
				msg.obj = null;
				this.parentHandle.sendMessage(msg);
			}
			break;
		}
		return true;
	}
	
	public void setParentHandle(Handler handle){
		this.parentHandle = handle;
		// setStepData hands this handler to DownloadThread, so this must run before setStepData.
		this.loaderHandler = new StepViewHandler(this);
	}
	
	public void setStepData(List inputSteps){
		
		// Null from sorting skips the height and download steps below.
		this.steps = this.sortSteps(inputSteps);
		// The old tap areas belong to the old steps; onDraw makes new ones.
		this.hitRects.clear();
		
		if((this.steps!=null) && (this.getContext()!=null)){
			int minHeight = DensityUtil.dpToPx(getContext(), steps.size()*this.itemHeight);
			this.setMinimumHeight(minHeight);
			
			// Every call starts a new DownloadThread over the sorted steps, reporting through
			// loaderHandler.
			this.loader = new DownloadThread(this.steps,this.getContext(),this.loaderHandler);
			this.loader.start();
		}
		this.invalidate();
	}
}
