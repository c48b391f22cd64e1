/*
 * Sets up a GLSurfaceView whose stateless renderer forwards surface creation, resizes and frames
 * to static native methods, passing only width and height; all drawing state lives in native code,
 * which must be loaded before the view is built.
 */
package com.ea.blast;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL surface: its renderer hands surface creation, size changes and every frame to
 * native code, on the GL thread.
 */
public class AndroidView extends GLSurfaceView
{
	public AndroidView(Context context)
	{
		super(context);
		// In the default continuous render mode, onDrawFrame then runs over and over, not only
		// when a redraw is asked for.
		setRenderer(new Renderer());
	}

	private static class Renderer implements GLSurfaceView.Renderer
	{
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			NativeOnSurfaceCreated();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			NativeOnSurfaceChanged(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			NativeOnDrawFrame();
		}
	}

	private static native void NativeOnSurfaceCreated();
	private static native void NativeOnSurfaceChanged(int width, int height);
	private static native void NativeOnDrawFrame();
}
