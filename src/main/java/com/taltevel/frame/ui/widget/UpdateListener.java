/*
 * Callback with one method that is given an int position.
 */
package com.taltevel.frame.ui.widget;

public interface UpdateListener {
	public void updateHandler( int position);
}
