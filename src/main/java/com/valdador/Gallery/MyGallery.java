/*
 * Subclass of Gallery that adds no behavior; its three constructors pass straight through to
 * Gallery's.
 */
package com.valdador.Gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The horizontal image strip of the flyer and gallery screens, declared in their layouts.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this two-argument constructor.
	 */
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
