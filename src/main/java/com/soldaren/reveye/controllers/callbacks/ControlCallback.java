/*
 * Receives player control events: controls shown or hidden, play, pause and close.
 */
package com.soldaren.reveye.controllers.callbacks;

public interface ControlCallback
{
	void onShowControls();

	void onHideControls();

	void onPlay();

	void onPausePlayback();

	void onClose();
}
