package com.solnedex.arbrowser.general;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws the radar on its surface in a loop until setRunning(false). A frame whose canvas cannot
 * be locked (null) is skipped.
 */
class SurfaceDrawerThread extends Thread {
	private final SurfaceHolder surfaceHolder;
	private final RadarRenderer radarRenderer;
	private volatile boolean running = false;

	SurfaceDrawerThread(SurfaceHolder surfaceHolder, RadarRenderer radarRenderer) {
		this.surfaceHolder = surfaceHolder;
		this.radarRenderer = radarRenderer;
	}

	void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		while (running) {
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas == null)
				continue;
			try {
				synchronized (surfaceHolder) {
					radarRenderer.onDraw(canvas);
				}
			} finally {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
