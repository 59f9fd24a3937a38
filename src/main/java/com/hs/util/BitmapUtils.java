/*
 * Bitmap helpers for cropping an image to a circle and for re-encoding an image file as
 * low-quality JPEG. The two methods are independent and share no state.
 */
package com.hs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {
	/**
	 * Takes a square whose side is the shorter dimension: a landscape image is centred
	 * horizontally, while a portrait image keeps its top square. A filled circle is painted as a
	 * mask, and SRC_IN then draws the bitmap only where the mask is opaque, so only the paint's
	 * alpha matters. For 300x200, roundPX is 100, clip is 50, src is (50,0,250,200) and dst is
	 * (0,0,200,200). The halves use integer division, so an odd side of 101 gives a radius of 50.
	 */
	public static Bitmap toCircle(Bitmap bitmap) { 
		int width = bitmap.getWidth(); 
		int height = bitmap.getHeight(); 
		float roundPX; 
		float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom; 
		if (width <= height) { 
			//如果图片宽度小于高度时
			roundPX = width / 2; 
			left = 0; 
			top = 0; 
			right = width; 
			bottom = width; 
			height = width; 
			dst_left = 0; 
			dst_top = 0; 
			dst_right = width; 
			dst_bottom = width; 
		} else { 
			//如果图片高度小于宽度时
			roundPX = height / 2; 
			float clip = (width - height) / 2;
			left = clip; 
			right = width - clip; 
			top = 0; 
			bottom = height; 
			width = height; 
			dst_left = 0; 
			dst_top = 0; 
			dst_right = height; 
			dst_bottom = height; 
		} 
		
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output); 
		final Paint paint = new Paint(); 
		final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom); 
		final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom); 
		final RectF rectF = new RectF(dst); 
		paint.setAntiAlias(true); 
		canvas.drawARGB(0, 0, 0, 0); 
		paint.setColor(0xFF424242); // 这里填自己View的背景色
		canvas.drawRoundRect(rectF, roundPX, roundPX, paint); 
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
		canvas.drawBitmap(bitmap, src, dst, paint); 
		return output; 
	}  
	
	/**
	 *  压缩图片 到指定文件
	 *  
	 *  @param a_srcFile 源图片路径名
	 *  @param a_dstFile 目标图片路径名 
	 * */
	public static void compressImage(String a_srcFile ,String a_dstFile) { 
		// Returns silently when the source cannot be decoded. The image is compressed to JPEG
		// quality 20 in memory first, so the target file is opened only after encoding finishes.
		Bitmap image = BitmapFactory.decodeFile(a_srcFile);     // 将传进来的图片转成Bitmap
		if(image == null) return;
		File file = new File(a_dstFile);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 20, baos);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();	// 不留下残缺的目标文件
		}
	} 
	
}
