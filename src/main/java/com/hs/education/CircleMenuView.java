/*
 * Draws a circular menu and lets the user drag it sideways. The menu is a filled disc with a
 * scaled background image, an arc on its right side, and five item logos placed along that arc.
 * onDraw works out all the geometry from the display metrics and the drag offset offsetX, and it
 * rebuilds items, the list of TouchRegion hit areas, on every draw. onTouchEvent hit-tests against
 * the regions from the last draw and moves offsetX while a drag that began off an item goes on. It
 * reports presses, taps and the disc's position to messageHandler as Message codes.
 */
package com.hs.education;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.hs.layout.ScreenLayout;
import com.hs.util.AppUtils;
import com.hs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleMenuView extends View {
	public ScreenLayout screenLayout = null;
	public Handler uiHandler = null;
	public Handler messageHandler = null;
	Paint paint = new Paint();
	public int paddingDp = 10;
	public int sizeDp = 20;
	public int itemCount = 5;
	/**
	 * Cleared and refilled on each onDraw, so it always holds the regions of the last frame, in
	 * drawing order; onTouchEvent passes it to TouchRegion.hitTest.
	 */
	public List items = new ArrayList();
	/**
	 * Set on the first move of a drag that did not begin on an item; while non-null it also tells
	 * ACTION_UP that the gesture was a drag and not a tap.
	 */
	public Point touchStart = null;
	/**
	 * Horizontal drag distance in pixels added to the disc's left edge; it is reset to 0 on
	 * release, so the menu springs back.
	 */
	public int offsetX = 0;
	public boolean touchOnItem = false;

	public CircleMenuView(Context context, Handler handler) {
		super(context);
		this.messageHandler = handler;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 设备尺寸
		DisplayMetrics dm = new DisplayMetrics();
		Activity activity = (Activity)this.getContext();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int screenDensity = (int)dm.density;
		int deviceWidth = dm.widthPixels;
		int deviceHeight = dm.heightPixels;
		int deviceWidthNoPadding = DensityUtil.px2dip(this.getContext(), deviceWidth);
		int deviceHeightNoPadding = DensityUtil.px2dip(this.getContext(), deviceWidth);
		// 定义外圆参数
		int padding = DensityUtil.dip2px(this.getContext(), paddingDp);
		// d is the disc radius, half the side of the image square: half the height less padding,
		// capped at two fifths of the width. With 1080x720 px and padding 20 px, d = min(350, 432)
		// = 350.
		int maxRadius = deviceWidth * 2 / 5;
		int d = (deviceHeight - padding)/ 2;
		d = Math.min(d, maxRadius);
		// With that example leftTopBase = 540 - 700 = -160, so the disc centre is at x = 190, left
		// of the screen centre, and part of the disc lies off-screen.
		int leftTopBase = (deviceWidth) / 2 - d * 2;
		int hLeftTopBase = (deviceHeight - padding) / 2;
		// Same example: 350 - 350 - 40 gives a top of -40.
		hLeftTopBase -= d;
		hLeftTopBase -= padding * 2;
		Rect dstRect = new Rect();
		dstRect.left = leftTopBase + offsetX;
		dstRect.top = hLeftTopBase;
		dstRect.right = dstRect.left + d * 2;
		dstRect.bottom = dstRect.top + d * 2;
		// Once the disc is dragged right until its left edge reaches twice the item size in
		// pixels, message 10009 is sent, and it is sent again on every redraw while that holds.
		if (dstRect.left >= DensityUtil.dip2px(this.getContext(), sizeDp) * 2) {
			Message msg = new Message();
			msg.what = 10009;
			this.messageHandler.sendMessage(msg);
		}
		// 画弧
		paint.setColor(getResources().getColor(R.color.first_circle_and_text_color));
		int offset = DensityUtil.dip2px(this.getContext(), sizeDp);
		float multiple = 3.5f;
		offset= (int)(multiple * offset);
		// dd is the radius of the arc and of the item ring, 3.5 item sizes beyond the disc.
		int dd = d + offset;
		paint.setAntiAlias(true);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		RectF rect = new RectF();
		// rect is dstRect grown by dd - d on every side, so the arc shares the disc's centre.
		rect.left = dstRect.left - (dd - d);
		rect.top = dstRect.top - (dd - d);
		rect.right = rect.left + dd * 2;
		rect.bottom = rect.top + dd * 2;
		// Canvas angles run clockwise from 3 o'clock, so 285 to 435 degrees runs from 15 degrees
		// past 12 o'clock round the right side to 75 degrees below 3 o'clock.
		canvas.drawArc(rect, 285.0f, 150.0f, false, paint);
		// 画中心
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.second_circle__color));
		// The wider ring (d plus two sizes) is drawn first and the narrower one (d plus one size)
		// on top, leaving a band of each colour around the image.
		canvas.drawCircle(dstRect.left + d, dstRect.top + d, d + DensityUtil.dip2px(this.getContext(), sizeDp) * 2, paint);
		paint.setColor(getResources().getColor(R.color.first_circle_and_text_color));
		canvas.drawCircle(dstRect.left + d, dstRect.top + d, d + DensityUtil.dip2px(this.getContext(), sizeDp), paint);
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.circle_back);
		b = AppUtils.scaleBitmap(b, d * 2, d * 2);
		canvas.drawBitmap(b, dstRect.left, dstRect.top, paint);
		// 5个菜单项
		int logoSize = (int)(DensityUtil.dip2px(this.getContext(), sizeDp) * 2.5f);
		// The items span 120 degrees, from 30 to 150 measured clockwise from 12 o'clock.
		int step = 60;
		step *= 2;
		this.items.clear();
		paint.setColor(Color.BLACK);
		paint.setTextSize(30);
		paint.setStrokeWidth(5);
		for (int i = 0; i < this.itemCount; i++) {
			// With 5 items the angles are 30, 60, 90, 120 and 150; itemCount must be at least 2,
			// since the step is divided by itemCount - 1.
			int angel = i * step / (this.itemCount - 1) + 30;
			// Using sin for x and minus cos for y puts 0 degrees at the top and turns clockwise,
			// the same measure in which the arc covers 15 to 165 degrees.
			float cx = (float)(dstRect.left + d + dd * Math.sin(angel * (2 * Math.PI) / 360));
			float cy = (float)(dstRect.top + d - dd * Math.cos(angel * (2 * Math.PI) / 360));
			String label = null;
			Bitmap logo = null;
			if (i == 0) {
				label = "";
				logo = BitmapFactory.decodeResource(getResources(), R.drawable.onlinescholl);
			} else if (i == 1) {
				label = "";
				logo = BitmapFactory.decodeResource(getResources(), R.drawable.blog_ic);
			} else if (i == 2) {
				label = "";
				logo = BitmapFactory.decodeResource(getResources(), R.drawable.growup2);
			} else if (i == 3) {
				label = "";
				logo = BitmapFactory.decodeResource(getResources(), R.drawable.usersetting);
			} else if (i == 4) {
				label = "";
				logo = BitmapFactory.decodeResource(getResources(), R.drawable.charge_product);
			}
			TouchRegion tr = new TouchRegion();
			logo = AppUtils.scaleBitmap(logo, logoSize, logoSize);
			canvas.drawBitmap(logo, cx - logoSize / 2, cy - logoSize / 2, paint);
			tr.setFirstRect(cx - logoSize / 2, cy - logoSize / 2, logoSize, logoSize);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float offsetY = fm.bottom - fm.top;
			int longestItemWidth = (int)paint.measureText(label);
			// This local float shadows the field offsetX and leaves the drag offset unchanged; it
			// marks the logo's right edge, where the label begins.
			float offsetX = cx - logoSize / 2;
			offsetX = offsetX + logoSize;
			canvas.drawText(label, offsetX, cy, paint);
			// The second region covers the label: it starts at the logo's right edge, is as wide
			// as the measured text and as tall as the logo.
			tr.setSecondRect(offsetX, cy - logoSize / 2, longestItemWidth, logoSize);
			this.items.add(tr);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int x = (int)ev.getX();
		int y = (int)ev.getY();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			// A press off every item sends 10008 and leaves dragging allowed; a press on an item
			// blocks dragging for this gesture.
			int offset = TouchRegion.hitTest(this.items, x, y);
			if (offset < 0) {
				this.touchOnItem = false;
				Message msg = new Message();
				msg.what = 10008;
				this.messageHandler.sendMessage(msg);
			} else {
				this.touchOnItem = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The first move only records the start point, so offsetX is measured from there and
			// not from the down position.
			if (this.touchStart == null && !this.touchOnItem) {
				this.touchStart = new Point(x, y);
			} else {
				if(!this.touchOnItem) {
					this.offsetX = x - this.touchStart.x;
					invalidate();
					Log.e("MyLog", "offset is" + this.offsetX);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A drag ends by resetting the offset and redrawing, and it sends no tap message.
			if(this.touchStart != null) {
				this.touchStart = null;
				this.offsetX = 0;
				invalidate();
			} else {
				this.touchOnItem = false;
				// A tap is judged by where the finger lifts. Region 0 sends 20001 with the lift
				// Point, a later region sends 20001 with its index as an Integer, and a miss sends
				// 20002.
				offset = TouchRegion.hitTest(this.items, x, y);
				Message msg = new Message();
				if (offset == 0) {
					msg.what = 20001;
					msg.obj = new Point(x, y); 
				} else if (offset > 0){
					msg.what = 20001;
					msg.obj = offset;
				} else {
					msg.what = 20002;
				}
				this.messageHandler.sendMessage(msg);
			}
			break;
		default:
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
