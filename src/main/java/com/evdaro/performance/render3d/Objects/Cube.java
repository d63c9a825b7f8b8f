/*
 * Builds a textured cube for the OpenGL ES 2.0 path: the constructor hands corner positions,
 * texture coordinates and triangle indices to the inherited Load, then tries to replace the
 * inherited shader program with one built from the cube's own raw shader sources. If that attempt
 * fails, the program handle is restored from a saved copy and the attribute and uniform location
 * tables are copied back from the base tables, so the cube still draws with the base shaders. The
 * wood texture id is set last.
 */
package com.evdaro.performance.render3d.Objects;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.evdaro.performance.R;
import com.evdaro.performance.render3d.Utility.ESUtility;

public class Cube
extends Renderable {

    /**
     * Eight corners of a cube spanning -1 to 1 on each axis, three floats each; index n in
     * indicesLocal refers to floats 3n to 3n+2, so corner 6 is (1, 1, 1).
     */
    private float[] verticesLocal = {-1.0f, -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, -1.0f,  1.0f, 1.0f, -1.0f,  1.0f, 1.0f, 1.0f,  1.0f, -1.0f, 1.0f,  1.0f };

    /**
     * One (s, t) pair per corner, in the same order as verticesLocal, so faces that share a corner
     * also share its texture coordinate.
     */
    private float[] texCoordsLocal = {
            1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f };


    private short indicesLocal[];

  
    public Cube(Context context, int newScale) {
	super(context, newScale);
	
	// Two triangles per face over six faces gives 36 indices; for example the bottom group uses
	// corners 5, 4, 0 and 1, which all have y = -1.
	indicesLocal = new short[] {
			5, 4, 0, 1, 5, 0,    //bottom
            6, 5, 1, 2, 6, 1,    //right side
            7, 6, 2, 3, 7, 2,  //top
            4, 7, 3, 0, 4, 3,  //left side
            6, 7, 4, 5, 6, 4,  //front (z = +1)
            1, 0, 3, 2, 1, 3};    //back (z = -1)
			
	// These are array lengths, 24 floats, 16 floats and 36 indices, not numbers of corners.
	vertexCount = verticesLocal.length;
    texCoordCount = texCoordsLocal.length;
    indexCount = indicesLocal.length;
    
    Load(verticesLocal,texCoordsLocal,indicesLocal);
    
    //Save the Renderable shaders in case we need to reset them back if the Cube shaders fail
    int tmpProgram = mProgram;

    if(!loadPrivateShaders()) {
    	
    	//Load Cube shader failed.  Reset the Renderable shaders as we were.
        String mProgramLog = GLES20.glGetProgramInfoLog(mProgram);
    	mProgram = tmpProgram;
        for( int i=0; i < ESUtility.NUM_ATTRIBUTES; i++)
        	attributes[i] = baseAttributes[i];
        for( int i=0; i < ESUtility.NUM_UNIFORMS; i++)
        	uniforms[i] = baseUniforms[i];

        Log.e("com.evdaro.performance.render3D","Cube Private Shader load log: " + mProgramLog);
    } else {
    	String mProgramLog = GLES20.glGetProgramInfoLog(mProgram);
        Log.d("com.evdaro.performance.render3D","Cube Private Shader load log: " + mProgramLog);
    }
    
    //Use the wood texture
    textureID = R.raw.wood_1024;
}

    /**
     * Returns true only when both shader handles and the new program handle are non-zero and
     * nothing in the try block throws; mProgram is overwritten as soon as glCreateProgram runs,
     * which is why the constructor saves it first.
     */
    private boolean loadPrivateShaders() {
    //Assign shaders
        boolean bReturn = false;
        
        // A RuntimeException from reading the raw files, compiling or the GL error check lands in
        // the catch below and leaves the result false.
        try {
        	String fragmentString = ESUtility.readRawTextFile(rootContext, R.raw.cube_fragment);
        	String vertexString = ESUtility.readRawTextFile(rootContext, R.raw.cube_vertex);
        	
        	int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,  fragmentString);
        	int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,  vertexString);
        	
        	 if (fragmentShader != 0 && vertexShader != 0) {
        		 mProgram = GLES20.glCreateProgram();
                 if (mProgram != 0) {
                     GLES20.glAttachShader(mProgram, vertexShader);
                     GLES20.glAttachShader(mProgram, fragmentShader);
                     GLES20.glLinkProgram(mProgram);

                     // Locations are looked up by the names the cube shaders use; GL returns -1
                     // for a name the linked program does not have.
                     attributes[ESUtility.ATTRIB_VERTEX ] = GLES20.glGetAttribLocation(mProgram, "position");
                     attributes[ESUtility.ATTRIB_TEXTURE] = GLES20.glGetAttribLocation(mProgram, "TexCoordIn");
                     attributes[ESUtility.ATTRIB_NORMAL ] = GLES20.glGetAttribLocation(mProgram, "normal");
                     
                     uniforms[ESUtility.UNIFORM_PROJECTION_MATRIX ] = GLES20.glGetUniformLocation(mProgram, "Projection");
                     uniforms[ESUtility.UNIFORM_MODELVIEW_MATRIX  ] = GLES20.glGetUniformLocation(mProgram, "ModelView");
                     uniforms[ESUtility.UNIFORM_LIGHT_DIFFUSE ] = GLES20.glGetUniformLocation(mProgram, "lightDiffuse");
                     uniforms[ESUtility.UNIFORM_LIGHT_AMBIENT ] = GLES20.glGetUniformLocation(mProgram, "lightAmbient");
                     uniforms[ESUtility.UNIFORM_LIGHT_POSITION ] = GLES20.glGetUniformLocation(mProgram, "lightPosition");
                     uniforms[ESUtility.UNIFORM_NORMAL_MATRIX ] = GLES20.glGetUniformLocation(mProgram, "normalMatrix");
                     uniforms[ESUtility.UNIFORM_TEST_SCALE ] = GLES20.glGetUniformLocation(mProgram, "testScale");
                     

                     ESUtility.checkGlError("CubePrivateShader");
                     bReturn = true;
                 }
        	 }
        } catch (RuntimeException e) {
        	//Fall back to the base shaders
        }

        return bReturn;
    }
}
