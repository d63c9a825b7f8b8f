package com.evdaro.performance.render3d;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

/**
 * Hosts the benchmark surface. Its state is static so that RenderTest can read the samples after
 * this activity has closed.
 */
public class OpenGL_Activity extends Activity
{
	private static GLSurfaceView glSurface;
	private static Renderer glRenderer;
	static int[] results = null;
	static int totalRuns = 30;
	static int curRun = 0;
	static int frames = 0;
	private static float lastTouchX = 0, lastTouchY = 0;

	private int testScale = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		testScale = getIntent().getIntExtra("testScale", 0);
		frames = 0;
		curRun = 0;
		// Reset on every launch so samples from an earlier run are never averaged into this one.
		results = new int[totalRuns];
		//we'll keep the screen on for the whole activity
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View title = getWindow().findViewById(android.R.id.title);
		if (title != null) {
		    ViewParent parent = title.getParent();
		    if (parent != null && (parent instanceof View)) {
		        View parentView = (View)parent;
		        parentView.setBackgroundColor(Color.BLACK);
		    }
		}
		glSurface = new GLSurfaceView(this);
		
        if (detectOpenGLES20())
        {
            // Tell the surface view we want to create an OpenGL ES 2.0-compatible
            // context, and set an OpenGL ES 2.0-compatible renderer.
        	glSurface.setEGLContextClientVersion(2);
            
            glRenderer = new Rendering_GLES20(glSurface, this, testScale);
            glSurface.setRenderer(glRenderer);
        }
        else
        {
        	glRenderer = new Rendering(glSurface, this);
    		glSurface.setRenderer(glRenderer);
        }
		
		setContentView(glSurface);
	}
	
    private boolean detectOpenGLES20() {
        ActivityManager am =
            (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 means 2.0.
        return (info.reqGlEsVersion >= 0x20000);
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// GLSurfaceView has to follow the activity lifecycle to resume and pause its render
		// thread.
		glSurface.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		glSurface.onPause();
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		lastTouchX = event.getX();
		lastTouchY = event.getY();

		return(true);
	}

	//Normalize so that it ranges from 0 to 1, with 0 being the very left and 1 being the very right
	public static float getLastTouchX() {
		// For example, a touch at x=360 on a 720-pixel-wide surface gives 0.5.
		return(lastTouchX/glSurface.getWidth());
	}
	//Normalize so that it ranges from 0 to 1, with 0 being the very top and 1 being the very bottom
	public static float getLastTouchY() {
		return(lastTouchY/glSurface.getHeight());
	}
	
	public static void addFPS(int fps)
	{
		// Samples after the first totalRuns are dropped, so results never overflows.
		if(curRun < totalRuns)
		{
			results[curRun] = fps;
			curRun++;
		}
	}
}
