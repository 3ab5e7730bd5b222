package com.taltevel.frame.data.mo;

import android.graphics.drawable.Drawable;

/**
 * Carries one image, as PictureUtil.getDrawable collects them.
 */
public class XmlMessage {
	/**
	 * Set only in the constructor, with no setter.
	 */
	private Drawable image;

	public XmlMessage(Drawable image) {
		this.image = image;
	}

	public Drawable getImage() {
		return image;
	}
}
