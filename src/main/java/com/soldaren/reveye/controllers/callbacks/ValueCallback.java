package com.soldaren.reveye.controllers.callbacks;

/**
 * Reports taps on a feed row: onImageClick for the image and onShareClick for the share icon,
 * each with the row's adapter position.
 */
public interface ValueCallback
{
	void onImageClick(int value);

	void onShareClick(int value);
}
