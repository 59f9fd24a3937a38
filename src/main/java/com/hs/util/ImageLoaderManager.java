/*
 * Wraps the Universal Image Loader singleton behind a lazily created, app-wide instance. init must
 * run before display; it configures the loader from the application context only if the loader is
 * not already initialised. Both display overloads cache images in memory and on disk.
 */
package com.hs.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderManager {
	
	private DisplayImageOptions options;
	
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
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext()).build();
			
			ImageLoader.getInstance().init(config);
		}
	}
	
	public void display(String url, ImageView imageView) {
		display(url, imageView, 0, null);
	}
	
	/**
	 * An imageRes of 0 means no placeholder. Any other resource is shown while loading, for an
	 * empty URI and on failure. The options are rebuilt on every call and stored in the shared
	 * field.
	 */
	public void display(String url, ImageView imageView, final int imageRes, ImageLoadingListener listener) {
		if (imageRes == 0) {
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		} else {
			options = new DisplayImageOptions.Builder() 
			.showImageOnLoading(imageRes).showImageForEmptyUri(imageRes).showImageOnFail(imageRes)
                                            .cacheInMemory(true).cacheOnDisk(true).build();
		}
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}
	
}
