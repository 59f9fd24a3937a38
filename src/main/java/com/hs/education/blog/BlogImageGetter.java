/*
 * Provides drawables for img tags when renderBlogContent parses HTML. Each drawable is squared to
 * iconSize, the one-line height computed by lineHeightOf.
 */
package com.hs.education.blog;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

class BlogImageGetter implements Html.ImageGetter {

    final BlogActivity activity;
    private final int iconSize;

    BlogImageGetter(BlogActivity that, int size) {
	    this.activity =that;
		this.iconSize=size;
    }

    // The image source is a drawable resource id
    @Override
    public Drawable getDrawable(String id) {
	    int resourceId;
	    try {
		    // A source that is not a number, or an id with no matching resource, gives null and no
		    // drawable.
		    resourceId = Integer.parseInt(id);
	    } catch (NumberFormatException e) {
		    return null;
	    }
	    Drawable icon;
	    try {
		    icon = this.activity.getResources().getDrawable(resourceId);
	    } catch (Resources.NotFoundException e) {
		    return null;
	    }
	    if (icon == null) {
		    return null;
	    }
	    // A square box with equal width and height, for example 28 by 28 for a 28-pixel line.
	    icon.setBounds(0, 0, this.iconSize, this.iconSize);
	    return icon;
    }

}
