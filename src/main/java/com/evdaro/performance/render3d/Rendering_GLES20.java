/*
 * Renders the OpenGL ES 2.0 benchmark scene with objects that hold their own projection and
 * model-view matrices. The objects are built in onSurfaceCreated, where a failure finishes the
 * activity and leaves initialized false so frames only clear; onSurfaceChanged fills mProjMatrix,
 * which each object loads every frame before its transforms. onDrawFrame draws a cube, a pyramid
 * built on the cube's matrix and four orbiting spheres, advances rquad by elapsed time and, each
 * second, passes the frame count to OpenGL_Activity and stops after the last run.
 */
package com.evdaro.performance.render3d;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.FloatMath;

import com.evdaro.performance.render3d.Objects.Cube;
import com.evdaro.performance.render3d.Objects.GeodesicSphere;
import com.evdaro.performance.render3d.Objects.Pyramid;
import com.evdaro.performance.render3d.Utility.ESUtility;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Rendering_GLES20 implements Renderer {
    int lastFPSlog = 0;
    int frames = 0;
    int fps = 0;
    long curTime = System.currentTimeMillis();
    long lastFrameTime = System.currentTimeMillis();
    /**
     * Filled in onSurfaceChanged and loaded into each object every frame.
     */
    float mProjMatrix[] = new float[16];	// 4x4 matrix for the projection matrix.
    
    //Drawable objects
	Cube myCube;
	Pyramid myPyramid;
	GeodesicSphere mySphere;

	Activity mActivity;
	
	float M_PI = (float)Math.PI;
	/**
	 * Angle in degrees; each rotate call converts it to radians by dividing by 180 and multiplying
	 * by π.
	 */
	float rquad = 0.0f;
	
	// Stuff we need to check if the scene is fully initialized or not
	boolean initialized = false;
	/**
	 * Scale passed to the cube and sphere constructors; the pyramid always gets 0.
	 */
	int testScale = 0;
	
    /**
     * Only stores references; the GL objects are created later in onSurfaceCreated.
     */
    public Rendering_GLES20(GLSurfaceView glSurface, Activity testApp,  int newScale) {
    	mActivity = testApp;
    	testScale = newScale;
    }
    
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	GLES20.glClearDepthf(1.0f);

        GLES20.glEnable( GLES20.GL_DEPTH_TEST );
        GLES20.glDepthFunc( GLES20.GL_LEQUAL );
        
        // Enable alpha blending
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glClearColor(0.30f, 0.30f, 0.30f, 1.0f);
        
        ESUtility.checkGlError("onSurfaceCreated");
        
        // If building any object throws, the trace is printed, the activity is asked to finish and
        // no object is drawn.
        try{
	        myCube = new Cube(mActivity,testScale);
	        myPyramid = new Pyramid(mActivity,0);
	        mySphere = new GeodesicSphere(mActivity, testScale);
	        // Set only after all three objects are built, so onDrawFrame never touches a
	        // half-built scene.
	        initialized = true;
        } catch (RuntimeException e){
           	e.printStackTrace();
        	stop();
           	
        }
        
        
    	return;
    }

    public void onDrawFrame(GL10 gl) {
		frames++;
        OpenGL_Activity.frames++;
        
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        
        if(initialized) {
	        // The cube's matrix is rebuilt from identity every frame: projection, 7 units back,
	        // 0.8 scale, then rquad about x.
	        myCube.loadIdentity();
	        myCube.loadProjectionMatrix(mProjMatrix);
	        myCube.translate(0.0f,0.0f,-7.0f);
	        myCube.scale(0.8f, 0.8f, 0.8f);
	        // For example, rquad = 90 gives π/2 radians.
	        myCube.rotate(rquad / 180.0f * M_PI, 0.0f, 0.0f);
	        myCube.draw(gl);

	        
	        // Install our model view matrix
	        ESUtility.mat4f_CopyMatrix(myPyramid.modelViewMatrix, myCube.modelViewMatrix);
	        myPyramid.loadProjectionMatrix(mProjMatrix);
	        // With no identity reset, this translate and rotate build on the model-view copied
	        // from the cube, so the pyramid sits 4 units up in the cube's scaled, tilted frame and
	        // spins about y at 8 times rquad.
	        myPyramid.translate(0.0f,4.0f,0.0f);
	        
			myPyramid.rotate(0.0f,rquad*8/ 180.0f * M_PI, 0.0f);
			
	        myPyramid.draw(gl);
	       
	        
	        //Draw spheroids
	        
	    	int count = 4;
	    	for ( int i = 0; i < count; i++ )
	        {
 	    		mySphere.loadIdentity();
 		        mySphere.loadProjectionMatrix(mProjMatrix);
 		        
			        mySphere.translate(0.0f,-1.0f,-10.0f);
		            mySphere.scale(0.5f, 0.5f, 0.5f);
		            // Spheres are placed 2π·i/4 apart on an ellipse in the x–z plane, 3 wide and
		            // 10 deep, halved by the earlier 0.5 scale; the y offset is multiplied by 0.
		            // For i = 1 and rquad = 0, x is about 0 and z about 10.
		            float rotationXpos=3f * FloatMath.cos( (float) (2 * 3.14 * i / count + 0.1f * rquad ));
			        float rotationYpos=0f * FloatMath.sin( (float) (2 * 3.14 * i / count + 0.1f * rquad ));
			        float rotationZpos=10f * FloatMath.sin( (float) (2 * 3.14 * i / count + 0.1f * rquad ));
		            mySphere.translate(rotationXpos, rotationYpos, rotationZpos);
		            
			        mySphere.rotate(0.0f, 3*rquad / 180.0f * M_PI, 0.0f);
			        
			        mySphere.draw(gl);
	        }
        }

        long newTime = System.currentTimeMillis();
        long timeDiff = newTime - lastFrameTime;
        lastFrameTime = System.currentTimeMillis();
        
        if ( newTime > curTime + 1000 )
        {
        	fps = frames;
        	frames = 0;
        	
        	curTime = System.currentTimeMillis();
        	
        	OpenGL_Activity.addFPS(fps);
        	
        	//stop the test if we're at the end
			if (OpenGL_Activity.curRun == OpenGL_Activity.totalRuns){
					this.stop();
			}
        }
        
        // Unlike the ES 1 renderer, the angle always advances: 1000 ms adds 15.625 degrees.
        rquad += ( timeDiff ) / 64.0f;
       
        return;
      }
    
    public void stop(){
		// finish is posted to the activity's UI thread through runOnUiThread rather than called
		// from the draw callback.
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
			mActivity.finish();
			}
		});
		
	}
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	GLES20.glViewport(0, 0, width, height);
    	float ratio = (float) width / height;
    	Matrix.setIdentityM(mProjMatrix, 0);
    	
    	// Writes a perspective with a field of view of 0.25π, near plane 0.1 and far plane 100
    	// into mProjMatrix.
    	ESUtility.mat4f_LoadPerspective(0.25f*M_PI, ratio, 0.1f, 100.0f,mProjMatrix);
    }
}
