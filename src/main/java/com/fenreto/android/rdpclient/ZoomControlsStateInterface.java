/*
 * Lets zoom logic enable or disable the zoom-in and zoom-out controls separately.
 */
package com.fenreto.android.rdpclient;

interface ZoomControlsStateInterface {

	void setIsZoomInEnabled(boolean isEnabled);
	void setIsZoomOutEnabled(boolean isEnabled);
}
