/*
 * Renders the fixed-function OpenGL ES 1.x benchmark scene and measures its frame rate.
 * onSurfaceCreated sets lighting, fog, blending and depth state, onSurfaceChanged sets the
 * viewport and perspective projection, and onDrawFrame clears, draws a cube with a pyramid chained
 * to its transform, a ring of ten icosahedra and two text overlays, then advances the shared angle
 * rquad by elapsed time. When more than a second has passed, the frame count becomes the FPS
 * figure handed to OpenGL_Activity, and once its current run equals its total runs the activity is
 * finished on the UI thread.
 */
package com.evdaro.performance.render3d;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.FloatMath;

import com.evdaro.performance.render3d.Objects.Cube;
import com.evdaro.performance.render3d.Objects.GeodesicSphere;
import com.evdaro.performance.render3d.Objects.Icosahedron;
import com.evdaro.performance.render3d.Objects.Pyramid;
import com.evdaro.performance.render3d.Objects.TextOverlay;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Rendering implements Renderer {
        /**
         * Background colour set by setColor; onDrawFrame also uses it as the fog colour so fogged
         * objects fade into the background.
         */
        private float _red = 0.0f;
        private float _green = 0.0f;
        private float _blue = 0.0f;
        @SuppressWarnings("unused")
		private float rotX;
        private float lastTouchX = 0.0f;
        private float lastTouchY = 0.0f;
        /**
         * Rotation angle in degrees, static so it is shared, advanced by elapsed milliseconds
         * divided by 64.
         */
        public static float rquad;
        
        int lastFPSlog = 0;
        /**
         * Frames drawn in the current one-second window; fps keeps the last completed window's
         * count.
         */
        int frames = 0;
        int fps = 0;
        /**
         * Start of the current FPS window.
         */
        long curTime = System.currentTimeMillis();
        /**
         * Time of the previous frame; the difference to now drives rquad.
         */
        long lastFrameTime = System.currentTimeMillis();

        Pyramid pyramid;
        Cube cube;
        Icosahedron icosahedron;
        GeodesicSphere sphere;
        TextOverlay textOverlay;
        Activity mActivity;


      /**
       * Builds the drawables with a scale argument of 0 and keeps the activity so stop() can
       * finish it.
       */
      public Rendering(GLSurfaceView glSurface, Activity testApp) {
          pyramid = new Pyramid(testApp,0);
          cube = new Cube(testApp,0);
          
          icosahedron = new Icosahedron(testApp, 0);
          sphere = new GeodesicSphere(testApp, 0);
          
          textOverlay = new TextOverlay();
          mActivity = testApp;
      }
      
      public void onSurfaceCreated (GL10 gl, EGLConfig config) {
              // Enables Perspective Correction
              gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

              // Sets the depth fo view port
              gl.glClearDepthf(1.0f);

              // Enables Smooth Color shading
              gl.glShadeModel(GL10.GL_SMOOTH);

              // Lights
              gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, new float[] {2.0f, 4.0f, 1.0f, 1.0f}, 0);

              // Lighting
              gl.glEnable(GL10.GL_LIGHTING);
              // LIGHT0 was given a position with w = 1, which makes it a point light at (2, 4, 1)
              // rather than a direction.
              gl.glEnable(GL10.GL_LIGHT0);

              // ambient on
              gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, new float[] {0.2f, 0.2f, 0.2f, 1.0f}, 0);       
              // soft light sources
              gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, new float[] {0.8f, 0.8f, 0.8f, 1.0f}, 0 );

              // Enable Depth Testing
              gl.glEnable(GL10.GL_DEPTH_TEST);
              // GL_LEQUAL lets a fragment at exactly the stored depth pass instead of being
              // rejected.
              gl.glDepthFunc(GL10.GL_LEQUAL);

              // Linear fog
              gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR);

              // Objects nearer than 8 units are unfogged and those beyond 15 are fully
              // fog-coloured; the icosahedra, centred between about 7 and 13 units away, fall in
              // this band.
              gl.glFogf(GL10.GL_FOG_START, 8.0f);
              gl.glFogf(GL10.GL_FOG_END, 15.0f);
              // This grey is replaced every frame in onDrawFrame by the background colour.
              gl.glFogfv(GL10.GL_FOG_COLOR, new float[] {0.5f, 0.5f, 0.5f, 1.0f}, 0);

              // Enable Fog!
              gl.glEnable(GL10.GL_FOG);

              // Enable alpha blending
              gl.glEnable(GL10.GL_BLEND);
              gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

              gl.glEnable(GL10.GL_ALPHA_BITS);
              
              // Enable Texture Maps
              gl.glEnable(GL10.GL_TEXTURE_2D);
              
              // Rescale normals to unit length
              gl.glEnable(GL10.GL_NORMALIZE);
      }
      
      public void onDrawFrame(GL10 gl) {
    	  // Set the background color ( rgba ).
        gl.glClearColor( _red, _green, _blue, 0.5f );
        float[] fog_color = {_red, _green, _blue, 1.0f};
        gl.glFogfv(GL10.GL_FOG_COLOR, fog_color, 0);
        
        frames++;
        // Also adds to OpenGL_Activity's running total, which the frame counter overlay prints.
        OpenGL_Activity.frames++;

        // Clear Screen And Depth Buffer
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();

        gl.glPushMatrix();
        {
        	// The cube sits 7 units ahead and 1.2 below centre at 0.8 scale, tilted about x by
        	// rquad.
        	gl.glTranslatef(0.0f, -1.2f, -7.0f);
        	gl.glScalef(0.8f, 0.8f, 0.8f);
        	
            gl.glRotatef(rquad, 1.0f, 0.0f, 0.0f);
            gl.glRotatef(rotX, 0.0f, 0.0f, 1.0f);
            cube.draw(gl);
            // The pyramid builds on the cube's transform: move 2 back, spin about z by 4 times
            // rquad, move 2 up, spin again, so it circles the cube's axis while turning.
            gl.glTranslatef(0.0f,0.0f, -2.0f);
            gl.glRotatef(rotX + rquad * 4, 0.0f, 0.0f, 1.0f);            
            gl.glTranslatef(0.0f,2.0f, 0.0f);            
            gl.glRotatef(rotX + rquad * 4, 0.0f, 0.0f, 1.0f);
            pyramid.draw(gl);
        }
        gl.glPopMatrix();
        
        int count = 10;
        for ( int i = 0; i < count; i++ )
        {
        	
        	gl.glPushMatrix();
        	 {
        		gl.glTranslatef( 0.0f, 0.0f, -10.0f );
                gl.glScalef(0.5f, 0.5f, 0.5f);
                // Each icosahedron sits 2π·i/10 around a circle of radius 3 (1.5 after the 0.5
                // scale) whose phase advances by 0.1·rquad, with depth swinging ±6 at 0.25·rquad;
                // for i = 0 and rquad = 0 the offset is (3, 0, 0).
                gl.glTranslatef(FloatMath.cos( 2 * 3.14f * i / count + 0.1f * rquad ) * 3,
                      FloatMath.sin( 2 * 3.14f * i / count + 0.1f * rquad ) * 3,
                      FloatMath.sin( 2 * 3.14f * i / count + 0.25f * rquad ) * 6 );

                // Each is turned 18 degrees per index, so i = 5 is turned 90 degrees.
                gl.glRotatef(180.0f * i / count,0.0f, 0.0f, 1.0f);
                
                icosahedron.draw(gl);
        	 }
             gl.glPopMatrix();
        }
        
        //Draw FPS overlay
        gl.glPushMatrix();
        {
            int fpsColor[] = new int[] {255, 255, 255, 255};
            String fpsString = Integer.toString(fps) + " FPS";
            
            // Resetting to identity drops the scene transforms, so the FPS text stays at (3, 3,
            // -10) and only tumbles about x with rquad.
            gl.glLoadIdentity();
            
            gl.glTranslatef(3.0f, 3.0f, -10.0f);
            
            gl.glRotatef(rquad, 1.0f, 0.0f, 0.0f);
            
            textOverlay.draw(gl, fpsString, fpsColor);
            
        }
        gl.glPopMatrix();
        
        //Draw frame counter overlay
        gl.glPushMatrix();
        {
            int framesColor[] = new int[] {255, 255, 255, 255};
            String framesString = Integer.toString(OpenGL_Activity.frames) + " Frames";
            
            gl.glLoadIdentity();
            
            // Scaling before translating also shrinks the offset: (3, -15, -12) ends up at (0.9,
            // -4.5, -3.6), and the text spins about x at -8 times rquad.
            gl.glScalef(0.3f, 0.3f, 1.0f);
            gl.glTranslatef(3, -15.0f, -12.0f);
            gl.glRotatef(-rquad*8, 1.0f, 0.0f, 0.0f);
            
            textOverlay.draw(gl, framesString, framesColor);
            
        }
        gl.glPopMatrix();

        // Time since the last frame drives the rotation speed.
         long newTime = System.currentTimeMillis();
         final long timeDiff = newTime - lastFrameTime;
         lastFrameTime = System.currentTimeMillis();

         // On a frame where OpenGL_Activity reports a new touch X, the spin pauses; rquad only
         // grows when X is unchanged, e.g. a 16 ms frame adds 0.25 degrees.
         if (lastTouchX != OpenGL_Activity.getLastTouchX()){
        	 lastTouchX = OpenGL_Activity.getLastTouchX();
         }
         else
         {
        	 rquad += timeDiff / 64.0f;
         }
         
         // Touch Y is recorded but does not change the rotation here.
         if (lastTouchY != OpenGL_Activity.getLastTouchY()){
        	 lastTouchY = OpenGL_Activity.getLastTouchY();
         }         
         
         //FPS stuff
         if ( newTime > curTime + 1000 )
         {
        	 // fps is the number of frames drawn in a window just over a second, e.g. 60 frames in
        	 // 1005 ms reports 60.
        	 fps = frames;
        	 frames = 0;
        	 
        	 curTime = System.currentTimeMillis();
        	 
        	 OpenGL_Activity.addFPS(fps);
        	 
        	//stop the test if we're at the end
 			if (OpenGL_Activity.curRun == OpenGL_Activity.totalRuns){
 					// Checked at every sample, so while curRun equals totalRuns stop is requested
 					// again each second until the activity ends.
 					this.stop();
 			}
         }

        return;
      }
      
      //Simple stop()
      @SuppressWarnings("deprecation")
      public void stop(){
   		
   		//Finish the activity on the UI thread
      	mActivity.runOnUiThread(new Runnable(){
      		// finish is posted to the activity's UI thread through runOnUiThread rather than
      		// called from the draw callback.
      		public void run(){
      			mActivity.finish();
      		}
      	});
      	
   	}

      public void onSurfaceChanged ( GL10 gl, int width, int height ) {
   	   // Keeps the aspect ratio division below from dividing by zero.
   	   if ( height == 0 ) height = 1;
   	   
   	   // Sets View Port
   	   gl.glViewport( 0, 0, width, height );

          // Select Projection Matrix
          gl.glMatrixMode( GL10.GL_PROJECTION );

          // Reset Projection Matrix
          gl.glLoadIdentity();

          // Calculate The Aspect Ratio Of The Window
          GLU.gluPerspective( gl, 45.0f, ( float )width / ( float )height, 0.1f, 100.0f );

          // Select Model View Matrix
          gl.glMatrixMode( GL10.GL_MODELVIEW );

          // Reset ModelView Matrix
          gl.glLoadIdentity();
   }
      
      /**
       * Set the color of the background
       * @param r red component
       * @param g green component
       * @param b blue component
       */
      public void setColor(float r, float g, float b) {
              // Takes effect on the next onDrawFrame, which reads these into both the clear colour
              // and the fog colour.
              _red = r;
              _green = g;
              _blue = b;

      } 
}
