/*
 * Callback with one method that is handed an int view index.
 */
package com.taltevel.frame.ui.widget;

public interface OnViewChangeListener {
	public void OnViewChange(int viewIndex);
}
