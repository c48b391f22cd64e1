/*
 * Offers two dispatch paths. runInGLThread queues work on the GLSurfaceView's render thread, and
 * runInUIThread posts it to the Handler's looper thread.
 */
package com.ea.easp;

import android.opengl.GLSurfaceView;
import android.os.Handler;

public class TaskLauncher {
	
	private Handler mHandler;
	private GLSurfaceView mGLSurfaceView;
	private final static String TAG = "TaskLauncher";
	
	public TaskLauncher(Handler handler, GLSurfaceView glSurfaceView) {
		this.mHandler = handler;
		this.mGLSurfaceView = glSurfaceView;
	}

	public void runInGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}

	public void runInUIThread(Runnable runnable) {
		mHandler.post(runnable);
	}	
}
