package com.hs.util;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.b.d_2;
import com.a.a.b.f_2;
import com.a.a.b.g;
import com.a.a.b.h;
import com.a.a.b.j;

public class ImageLoaderManager {
	
	private d_2 options;
	
	private static ImageLoaderManager instance;
	
	
	private ImageLoaderManager() {
		
	}

	public static ImageLoaderManager getInstance() {
		if (instance == null) {
			instance = new ImageLoaderManager();
		}
		return instance;
	}

	public void init(Context context) {
		if (!g.a().b()) {
			h config = new j(
					context.getApplicationContext()).a();
			
			g.a().a(config);
		}
	}
	
	public void display(String url, ImageView imageView) {
		display(url, imageView, 0, null);
	}
	
	public void display(String url, ImageView imageView, final int radius, com.a.a.b.a.e listener) {
		if (radius == 0) {
			options = new f_2().a(true).b(true).a();
		} else {
			options = new f_2() 
			.a(radius).b(radius).c(radius)
                                            .a(true).b(true).a();
		}
		g.a().a(url, imageView, options, listener);
	}
	
}
