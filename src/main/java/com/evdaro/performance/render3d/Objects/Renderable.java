package com.evdaro.performance.render3d.Objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.FloatMath;
import android.util.Log;

import com.evdaro.performance.R;
import com.evdaro.performance.render3d.Utility.ESUtility;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * This is the basic 3D object class. This class provides most of the basic functionality.
 */
public class Renderable {
	
	//General properties
	protected int vertexCount = 0;
	protected int texCoordCount = 0;
	protected int indexCount = 0;
	protected Context rootContext;
	private Bitmap localBitmap;
	protected int [] textures = new int [] {-1};
	public int textureID = 0;
	public int oldTextureID = -1;
	private boolean texCreated = false;
	
	//OpenGL ES 2 object data and state
	int mProgram = 0;
    int[] attributes = new int[ESUtility.NUM_ATTRIBUTES];
    int[] uniforms = new int[ESUtility.NUM_UNIFORMS];
    int[] baseAttributes = new int[ESUtility.NUM_ATTRIBUTES];
    int[] baseUniforms = new int[ESUtility.NUM_UNIFORMS];
	public float[] projectionMatrix = new float[16];
	public float[] modelViewMatrix = new float[16];
	float[] normalMatrix = new float[9];
	boolean initialized = false;
	
	//Buffer Objects
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer texCoordBuffer;
	protected FloatBuffer normalBuffer;
	protected ShortBuffer indexBuffer;
	
	//Byte buffer to help with buffer object conversion
	ByteBuffer vertByteBuf;
	ByteBuffer normByteBuf;
	ByteBuffer texByteBuf;
	ByteBuffer indByteBuf;
	
	//Test
	int testScale;
	
	/**
	 * Constructor
	 * @param context	The root context that models are loaded into
	 */
	protected Renderable(Context context, int newScale) {
		
		//Save root context
    	rootContext = context;
    	
    	//Set test scale value
    	testScale = newScale;
    	
    	int Counter0;
    	
    	//Initialize attributes and uniforms
    	for(Counter0 = 0; Counter0 < ESUtility.NUM_ATTRIBUTES; Counter0++) {
    		
    		// -1 marks "no location", the same value GL returns for an unknown name; draw tests
    		// for it before setting optional uniforms.
    		attributes[Counter0] = -1;
    		baseAttributes[Counter0] = -1;
    		
    	}
    	for(Counter0 = 0; Counter0 < ESUtility.NUM_UNIFORMS; Counter0++) {
    		
    		uniforms[Counter0] = -1;
    		baseUniforms[Counter0] = -1;
    		
    	}
	}
	
	/************************************************************************************************
	 * This function fills the OpenGL ES buffers with the passed data.
	 *   float[] vertices - A list of all the vertices in the primitive.
	 *   float[] texCoords - A list of all the texture coordinates of the primitive's verticies.
	 *   short[] indices - A list of indices use to render the primitive.
	 ************************************************************************************************/
	protected void Load(float[] vertices, float[] texCoords, short[] indices) {
		
		int Counter0;
		
		//If the object is already initialized, we do nothing.
		if(!initialized) {
			
			ESUtility.checkGlError("loadBegin");
			
			//Create the vertex buffer
	        vertByteBuf = ByteBuffer.allocateDirect(vertexCount * 3 * 4);
	        // GL reads these client buffers directly, so they must be direct and in native byte
	        // order. position(0) rewinds after put so GL starts at the first element.
	        vertByteBuf.order(ByteOrder.nativeOrder());
	        vertexBuffer = vertByteBuf.asFloatBuffer();
	        vertexBuffer.put(vertices);
	        vertexBuffer.position(0);
	        
	        //Create the tex coord buffer
	        texByteBuf = ByteBuffer.allocateDirect(texCoordCount * 2 * 4);
	        texByteBuf.order(ByteOrder.nativeOrder());
	        texCoordBuffer = texByteBuf.asFloatBuffer();
	        texCoordBuffer.put(texCoords);
	        texCoordBuffer.position(0);
	        
	        //Create the index buffer
	        indByteBuf = ByteBuffer.allocateDirect(indexCount * 3 * 4);
	        indByteBuf.order(ByteOrder.nativeOrder());
	        indexBuffer = indByteBuf.asShortBuffer();
	        indexBuffer.put(indices);
	        indexBuffer.position(0);
	        
	        //Calculate vertex normals
	        float [] normals = new float[vertexCount * 3];
	        float [][] Triangle = new float[3][3];
	        float [] P1 = new float[3], P2 = new float[3], P3 = new float[3];
	        double [] finalNormal = new double[3];
	        
	        //Calculate surface normals for each polygon (On CPU)
	        for(Counter0 = 0; Counter0 < indexCount; Counter0+=3) {
	        	
	        	P1 = new float[] {vertices[indices[Counter0] * 3], vertices[indices[Counter0] * 3 + 1], vertices[indices[Counter0] * 3 + 2]};
	        	P2 = new float[] {vertices[indices[Counter0+1] * 3], vertices[indices[Counter0+1] * 3 + 1], vertices[indices[Counter0+1] * 3 + 2]};
	        	P3 = new float[] {vertices[indices[Counter0+2] * 3], vertices[indices[Counter0+2] * 3 + 1], vertices[indices[Counter0+2] * 3 + 2]};
	        	
	        	Triangle[0] = P1;
	        	Triangle[1] = P2;
	        	Triangle[2] = P3;
	        	
	        	finalNormal = CalculateSurfaceNormal(Triangle);
	        	
	        	// Each face normal is already unit length, so every triangle adds equally to its
	        	// three corners whatever its area. Shared vertices end up with the average
	        	// direction of their faces.
	        	normals[indices[Counter0] * 3] += finalNormal[0];
				normals[indices[Counter0] * 3 + 1] += finalNormal[1];
				normals[indices[Counter0] * 3 + 2] += finalNormal[2];
				normals[indices[Counter0+1] * 3] += finalNormal[0];
				normals[indices[Counter0+1] * 3 + 1] += finalNormal[1];
				normals[indices[Counter0+1] * 3 + 2] += finalNormal[2];
				normals[indices[Counter0+2] * 3] += finalNormal[0];
				normals[indices[Counter0+2] * 3 + 1] += finalNormal[1];
				normals[indices[Counter0+2] * 3 + 2] += finalNormal[2];
				
	        }
	        
	        //Normalize vector length
	        for(Counter0 = 0; Counter0 < vertexCount; Counter0++) {
				
				//Get normalization multiplier
				float vectorLength = FloatMath.sqrt((normals[Counter0 * 3] * normals[Counter0 * 3]) + (normals[Counter0 * 3 + 1] * normals[Counter0 * 3 + 1]) + (normals[Counter0 * 3 + 2] * normals[Counter0 * 3 + 2]));
				// A vertex that no triangle references keeps a zero sum, so its length is 0 and
				// its components become NaN.
				normals[Counter0 * 3] /= vectorLength;
				normals[Counter0 * 3 + 1] /= vectorLength;
				normals[Counter0 * 3 + 2] /= vectorLength;
			}
			
	        //Create the normal buffer
	        normByteBuf = ByteBuffer.allocateDirect(normals.length * 4);
	        normByteBuf.order(ByteOrder.nativeOrder());
	        normalBuffer = normByteBuf.asFloatBuffer();
	        normalBuffer.put(normals);
	        normalBuffer.position(0);
	        
	        //Load vertex and fragment shaders
	        if(!loadBaseShaders())
	        	Log.e("com.evdaro.performance.render3D", "Shader load log: " + GLES20.glGetProgramInfoLog(mProgram));
	        else {
	        	
	        	Log.d("com.evdaro.performance.render3D", "Shader load log: " + GLES20.glGetProgramInfoLog(mProgram));
	        	
	        	//Set identity matrixes
	        	Matrix.setIdentityM(projectionMatrix, 0);
	        	Matrix.setIdentityM(modelViewMatrix, 0);
	        	initialized = true;
	        }
	        
	        ESUtility.checkGlError("loadEnd");
	        
		}
		
	}
	
	/************************************************************************************************
	 * This helper function is used to calculate the surface normal a triangle of points 
	 * in 3d space. It is passed a 3x3 array of floats (representing 3 points in 3D space).
	 *   float[][] Triangle - The list of vertices that are being used to calculate the surface normal.
	 *   return - The 3D vector that represents the surface normal of the supplied vertices.
	 ************************************************************************************************/
	protected double [] CalculateSurfaceNormal(float [][] Triangle) {
		
		double [] normal = new double[] {0, 0, 0};
		double [] U = new double[] {0, 0, 0};
		double [] V = new double[] {0, 0, 0};
		double length;
		
		U[0] = Triangle[1][0] - Triangle[0][0];
		U[1] = Triangle[1][1] - Triangle[0][1];
		U[2] = Triangle[1][2] - Triangle[0][2];
		V[0] = Triangle[2][0] - Triangle[0][0];
		V[1] = Triangle[2][1] - Triangle[0][1];
		V[2] = Triangle[2][2] - Triangle[0][2];
		
		// Cross product U x V, so counter-clockwise P1,P2,P3 gives a normal toward the viewer.
		// Example: (0,0,0),(1,0,0),(0,1,0) gives U=(1,0,0), V=(0,1,0), normal (0,0,1).
		normal[0] = (U[1] * V[2]) - (U[2] * V[1]);
		normal[1] = (U[2] * V[0]) - (U[0] * V[2]);
		normal[2] = (U[0] * V[1]) - (U[1] * V[0]);
		
		// A degenerate triangle, with collinear or repeated points, has length 0 here; its normal
		// stays zero and adds nothing to the vertex sums.
		length = Math.sqrt((normal[0] * normal[0]) + (normal[1] * normal[1]) + (normal[2] * normal[2]));
		if (length > 0) {
	    normal[0] /= length;
	    normal[1] /= length;
	    normal[2] /= length;
		}
		return normal;
	}
	
	/************************************************************************************************
	 * This function draws this object.
	 *   GL10 unused - The GL10 object that is being rendered to.
	 ************************************************************************************************/
	public void draw(GL10 unused) {
		
		if(initialized) {
			
			//Load the texture bitmap and generate a texture name when needed
			if((!texCreated) || (textureID != oldTextureID)) {
				
				InputStream is = rootContext.getResources().openRawResource(textureID);
		        
		        try {
		            localBitmap = BitmapFactory.decodeStream(is);
		        } finally {
		            try {
		                is.close();
		            } catch(IOException e) {
		                // Ignore.
		            }
		        }
		        
		        //Generate texture, deleting the one made for the previous textureID
		        if (texCreated)
		        	GLES20.glDeleteTextures(1, textures, 0);
		        textures = new int[1];
		        GLES20.glGenTextures(1, textures, 0);
		        
		        oldTextureID = textureID;
				
		        texCreated = true;
			}
			
			ESUtility.checkGlError("pre-shaderUniformSetup");
			
			GLES20.glUseProgram(mProgram);
			
			//Initialize normal matrix
			normalMatrix[0] = modelViewMatrix[0];
			normalMatrix[1] = modelViewMatrix[1];
			normalMatrix[2] = modelViewMatrix[2];
			normalMatrix[3] = modelViewMatrix[4];
			normalMatrix[4] = modelViewMatrix[5];
			normalMatrix[5] = modelViewMatrix[6];
			normalMatrix[6] = modelViewMatrix[8];
			normalMatrix[7] = modelViewMatrix[9];
			normalMatrix[8] = modelViewMatrix[10];
			
			//Light colors and position
			GLES20.glUniform3f(uniforms[ESUtility.UNIFORM_LIGHT_DIFFUSE], 0.8f, 0.8f, 0.8f);
			GLES20.glUniform3f(uniforms[ESUtility.UNIFORM_LIGHT_AMBIENT], 0.2f, 0.2f, 0.2f);
			GLES20.glUniform3f(uniforms[ESUtility.UNIFORM_LIGHT_POSITION], 4.0f, 4.0f, 8.0f);
			
			//Set test scale [FOR TESTING ONLY]
			if(uniforms[ESUtility.UNIFORM_TEST_SCALE] != -1) {
				
				// testScale is an int; it is passed to the float uniform as a float.
				GLES20.glUniform1f(uniforms[ESUtility.UNIFORM_TEST_SCALE], testScale);
			}
			
			ESUtility.checkGlError("shaderUniformSetup1");
			
			//Sending local matrices to GPU
			float [] tempMatrix = new float[16];
			
			// The "Projection" uniform receives projection times modelView, not projection alone.
			// Vertices get modelView first, then projection.
			Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
			GLES20.glUniformMatrix4fv(uniforms[ESUtility.UNIFORM_PROJECTION_MATRIX], 1, false, tempMatrix, 0);
			GLES20.glUniformMatrix4fv(uniforms[ESUtility.UNIFORM_MODELVIEW_MATRIX], 1, false, modelViewMatrix, 0);
			if(uniforms[ESUtility.UNIFORM_NORMAL_MATRIX] != -1)
			GLES20.glUniformMatrix3fv(uniforms[ESUtility.UNIFORM_NORMAL_MATRIX], 1, false, normalMatrix, 0);
			
	        //Specify texture
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
	        // A minification filter without mipmaps keeps the texture complete, since no mipmap
	        // levels are ever uploaded.
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
	        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	        // Uploads localBitmap on every draw, using the bitmap read at the last texture change.
	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, localBitmap, 0);
	        ESUtility.checkGlError("texImage2D");
	        
	        //Load the data
	        GLES20.glVertexAttribPointer(attributes[ESUtility.ATTRIB_VERTEX], 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
	        GLES20.glVertexAttribPointer(attributes[ESUtility.ATTRIB_TEXTURE], 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
	        GLES20.glVertexAttribPointer(attributes[ESUtility.ATTRIB_NORMAL], 3, GLES20.GL_FLOAT, false, 0, normalBuffer);
	        ESUtility.checkGlError("glVertexAttribPointer");
	        GLES20.glEnableVertexAttribArray(attributes[ESUtility.ATTRIB_VERTEX]);
	        GLES20.glEnableVertexAttribArray(attributes[ESUtility.ATTRIB_TEXTURE]);
	        GLES20.glEnableVertexAttribArray(attributes[ESUtility.ATTRIB_NORMAL]);
	        ESUtility.checkGlError("glEnableVertexAttribArray");

	        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
	        ESUtility.checkGlError("glDrawElements");
	        // Arrays are disabled after the draw so later objects using other programs do not
	        // inherit them enabled.
	        GLES20.glDisableVertexAttribArray(attributes[ESUtility.ATTRIB_VERTEX]);
	        GLES20.glDisableVertexAttribArray(attributes[ESUtility.ATTRIB_TEXTURE]);
	        GLES20.glDisableVertexAttribArray(attributes[ESUtility.ATTRIB_NORMAL]);
			
		}
	}
	
	 /************************************************************************************************
     * This helper function is used to load vertex and fragment shaders.
     ************************************************************************************************/
     protected int loadShader(int type, String shaderCode){

         // A zero result is logged but still returned, and the caller treats 0 as failure.
         int shader = GLES20.glCreateShader(type);
         
         GLES20.glShaderSource(shader, shaderCode);
         
         GLES20.glCompileShader(shader);
         if(shader == 0)
        	Log.d("com.evdaro.performance.render3D", "Shader Error log (" + type + "): " + GLES20.glGetProgramInfoLog(mProgram));

         return shader;
     }
     
     /************************************************************************************************
     * This helper function is used to load vertex and fragment template shaders.
     ************************************************************************************************/
     private boolean loadBaseShaders() {
     	
     	// Any RuntimeException from file reading or GL calls is logged and turns into a false
     	// result, which Load logs too.
     	try {
         	
     		//Vertex and Fragment programs to be attached
     		int vertexShader;
     		int fragmentShader;
     		
     		String fragContent;
     		String vertContent;
     		
     		fragContent = ESUtility.readRawTextFile(rootContext, R.raw.template_fragment);
     		vertContent = ESUtility.readRawTextFile(rootContext, R.raw.template_vertex);
 			
     		// A zero handle from either shader stops loading before a program is created.
     		fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragContent);
     		vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertContent);
     		
     		if(fragmentShader == 0 || vertexShader == 0)
     			return false;
     		
             mProgram = GLES20.glCreateProgram();
             
             if(mProgram == 0)
             	return false;
        
     		//Attach vertex and fragment programs
     		GLES20.glAttachShader(mProgram, vertexShader);
     		GLES20.glAttachShader(mProgram, fragmentShader);
     		
     		//Link the results
     		GLES20.glLinkProgram(mProgram);
     		
     		//Bind Attributes
     		baseAttributes[ESUtility.ATTRIB_VERTEX] = GLES20.glGetAttribLocation(mProgram, "position");
     		baseAttributes[ESUtility.ATTRIB_TEXTURE] = GLES20.glGetAttribLocation(mProgram, "TexCoordIn"); 
     		baseAttributes[ESUtility.ATTRIB_NORMAL] = GLES20.glGetAttribLocation(mProgram, "normal"); 
     	
     		//Bind Uniforms
     		baseUniforms[ESUtility.UNIFORM_PROJECTION_MATRIX] = GLES20.glGetUniformLocation(mProgram, "Projection");
     		baseUniforms[ESUtility.UNIFORM_MODELVIEW_MATRIX] = GLES20.glGetUniformLocation(mProgram, "ModelView");
     		baseUniforms[ESUtility.UNIFORM_LIGHT_DIFFUSE] = GLES20.glGetUniformLocation(mProgram, "lightDiffuse");
     		baseUniforms[ESUtility.UNIFORM_LIGHT_AMBIENT] = GLES20.glGetUniformLocation(mProgram, "lightAmbient");
     		baseUniforms[ESUtility.UNIFORM_LIGHT_POSITION] = GLES20.glGetUniformLocation(mProgram, "lightPosition");
     		baseUniforms[ESUtility.UNIFORM_NORMAL_MATRIX] = GLES20.glGetUniformLocation(mProgram, "normalMatrix");
     		
     		ESUtility.checkGlError("loadBaseShader");
     	
     	} catch(RuntimeException e) {
 			
 			Log.e("com.evdaro.performance.render3D", "Base shader load failed", e);
 			return false;
 		}
     	
     	return true;
     }
     
     /************************************************************************************************
 	 * This function is used to apply a rotation matrix to the model view matrix.
 	 * float x - The amount of rotation around the X axis.
 	 * float y - The amount of rotation around the Y axis.
 	 * float z - The amount of rotation around the Z axis.
 	 ************************************************************************************************/
 	public void rotate (float x, float y, float z) {
 		
 		//Variables
 		float [] tempMatrix_1 = new float [16];
 		float [] tempMatrix_2 = new float [16];
 		
 		if(x != 0) {
 		
 			//Save current matrix state
 			ESUtility.mat4f_LoadXRotation(x, tempMatrix_1);
 			ESUtility.mat4f_CopyMatrix(tempMatrix_2, modelViewMatrix);
 			// Matrix.multiplyMM's result must not overlap either input, so the current matrix is
 			// first copied to tempMatrix_2 and the product is written back over modelViewMatrix.
 			// The product is current times rotation, so the new rotation applies in object space,
 			// before transforms already applied.
 			Matrix.multiplyMM(modelViewMatrix, 0, tempMatrix_2, 0, tempMatrix_1, 0);
 		}
 		
 		if(y != 0) {
 			
 			//Save current matrix state
 			ESUtility.mat4f_LoadYRotation(y, tempMatrix_1);
 			ESUtility.mat4f_CopyMatrix(tempMatrix_2, modelViewMatrix);
 			Matrix.multiplyMM(modelViewMatrix, 0, tempMatrix_2, 0, tempMatrix_1, 0);
 		}
 		
 		if(z != 0) {
 			
 			//Save current matrix state
 			ESUtility.mat4f_LoadZRotation(z, tempMatrix_1);
 			ESUtility.mat4f_CopyMatrix(tempMatrix_2, modelViewMatrix);
 			Matrix.multiplyMM(modelViewMatrix, 0, tempMatrix_2, 0, tempMatrix_1, 0);
 		}
 	}
 	
 	/************************************************************************************************
 	 * This function is used to apply a translation matrix to the model view matrix.
 	 * float x - The amount of translation along the X axis.
 	 * float y - The amount of translation along the Y axis.
 	 * float z - The amount of translation along the Z axis.
 	 ************************************************************************************************/
 	public void translate(float x, float y, float z) {
 		
 		//Variables
 		float [] tempMatrix_1 = new float [16];
 		float [] tempMatrix_2 = new float [16];
 		float [] translation = new float [] {x, y, z};
 		
 		//Save current matrix state
 		ESUtility.mat4f_LoadTranslation(translation, tempMatrix_1);
 		ESUtility.mat4f_CopyMatrix(tempMatrix_2, modelViewMatrix);
 		// Post-multiplied like rotate, so the offset is along the object's current axes, not world
 		// axes. For example, after a 90 degree Z rotation, translate(1,0,0) moves along world Y.
 		Matrix.multiplyMM(modelViewMatrix, 0, tempMatrix_2, 0, tempMatrix_1, 0);
 	}
 	
 	/************************************************************************************************
 	 * This function is used to apply a scaling matrix to the model view matrix.
 	 * float x - The amount of scaling along the X axis.
 	 * float y - The amount of scaling along the Y axis.
 	 * float z - The amount of scaling along the Z axis.
 	 ************************************************************************************************/
 	public void scale(float x, float y, float z) {
 		
 		// scaleM scales in place along the object's current axes, so no temporary matrix is
 		// needed.
 		Matrix.scaleM(modelViewMatrix, 0, x, y, z);
 	}
 	
 	/************************************************************************************************
 	 * This function resets the model view and projection matrices to identity.
 	 ************************************************************************************************/
 	public void loadIdentity() {
 		
 		// Resets both matrices; any rotation, translation or scale applied so far is lost.
 		Matrix.setIdentityM(modelViewMatrix, 0);
 		Matrix.setIdentityM(projectionMatrix, 0);
 	}
 	
 	/************************************************************************************************
 	 * This function loads a projection matrix.
 	 * float[] newProj - The matrix that will replace the current projection matrix.
 	 ************************************************************************************************/
 	public void loadProjectionMatrix(float [] newProj) {
 		
 		int Counter0;
 		
 		// Copies values, so later edits to newProj do not affect this object. newProj needs at
 		// least 16 elements.
 		for(Counter0 = 0; Counter0 < 16; Counter0++)
 			projectionMatrix[Counter0] = newProj[Counter0];
 	}
}
