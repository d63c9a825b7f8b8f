/*
 * Builds a textured sphere mesh. It starts from the twelve corners of an icosahedron scaled to the
 * sphere radius and recursively splits each of its twenty faces, pushing new edge midpoints out
 * onto the sphere, until every edge is shorter than maxEdgeLength. Finished triangles are written
 * into fixed-size vertex, texture-coordinate and index arrays at the inherited counters, and the
 * constructor then passes those arrays to Load. Afterwards it tries to build a sphere-specific
 * shader program, and falls back to the base program and slots if that fails.
 */
package com.evdaro.performance.render3d.Objects;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.evdaro.performance.R;
import com.evdaro.performance.render3d.Utility.ESUtility;
import com.evdaro.performance.render3d.Utility.btVector3;

public class GeodesicSphere extends Renderable {
    /* Radius of resultant sphere */
    float radius;
    /* Length of a triangle edge to constrain subdivision */
    float maxEdgeLength;
    /* Center of sphere */
    btVector3 center;
    /* Current number of subdivisions */
    int divisions;
    /* Limit divisions generated when no more can be created */
    boolean allowDivisionCounter;

    /* Maximum possible number vertices
     * Used for allocation of java arrays
     * before passing to openGL */
    int MAX_VERTEX = 15360;
    /* Vertex positions, three floats per vertex */
    float[] vertexList;
    /* Texture coordinates, two floats per vertex */
    float[] texCoordList;
    /* Triangle indices into vertexList
     * and texCoordList */
    short[] indexList;

    public GeodesicSphere(Context context, int newScale) {
        super(context, newScale);
        radius = 2.0f;
        maxEdgeLength = 0.25f;
        center = new btVector3(0, 0, 0);
        divisions = 0;
        allowDivisionCounter = true;
        // The arrays are sized up front because the mesh is written in place during recursion, and
        // each finished triangle adds three vertices, three texture pairs and three indices.
        vertexList = new float[MAX_VERTEX * 3];
        texCoordList = new float[MAX_VERTEX * 2];
        indexList = new short[MAX_VERTEX * 3];
        // The geometry must be generated before Load, which receives the filled arrays.
        createGeodesicSphere();
        Load(vertexList, texCoordList, indexList);

        // loadPrivateShaders may replace mProgram before it reports failure, so the base handle is
        // kept here to restore.
        int backupProgram = mProgram;

        boolean privateShaderSuccess = loadPrivateShaders();
        if (!privateShaderSuccess) {
            // The failed program's log is read before the base program is put back.
            String log = GLES20.glGetProgramInfoLog(mProgram);
            mProgram = backupProgram;
            // The attribute and uniform slots may have been partly overwritten from the failed
            // program, so they are reset to the base locations to match the restored program.
            for (int i = 0; i < ESUtility.NUM_ATTRIBUTES; i++) {
                attributes[i] = baseAttributes[i];
            }
            for (int i = 0; i < ESUtility.NUM_UNIFORMS; i++) {
                uniforms[i] = baseUniforms[i];
            }
            Log.e("com.evdaro.performance.render3D", "Sphere Private Shader load log: " + log);
        } else {
            Log.d("com.evdaro.performance.render3D", "Sphere Private Shader load log: " + GLES20.glGetProgramInfoLog(mProgram));
        }

        textureID = R.raw.blue_rock;
    }

    /**
     * Seeds the recursion with the twenty icosahedron faces around center. Each face goes to
     * drawIcosahedron, which subdivides it and appends the results to the shared arrays.
     */
    void createGeodesicSphere() {
        double t = Math.sqrt(5);
        t = (1.0 + t) * 0.5;
        // circumradius of a unit-edge icosahedron, used to scale it to the sphere radius
        double cRadius = Math.sqrt(10.0 + 2.0 * Math.sqrt(5.0)) / (4.0 * t);
        // t starts as the golden ratio (about 1.618). s and t are then rescaled so every corner
        // lies at distance radius from center. With radius 2, s ≈ 1.0515 and t ≈ 1.7013, and
        // sqrt(s² + t²) = 2.
        double s = radius / cRadius / (2.0 * t);
        t = radius / cRadius * 0.5;

        // The twelve corners are the cyclic arrangements of (0, ±s, ±t), each offset by center.
        btVector3 a = btVector3.addbtVector3(center, new btVector3(0.0, s, -t));
        btVector3 b = btVector3.addbtVector3(center, new btVector3(s, t, 0.0));
        btVector3 c = btVector3.addbtVector3(center, new btVector3(-s, t, 0.0));
        btVector3 d = btVector3.addbtVector3(center, new btVector3(0.0, s, t));
        btVector3 e = btVector3.addbtVector3(center, new btVector3(0.0, -s, t));
        btVector3 f = btVector3.addbtVector3(center, new btVector3(-t, 0.0, s));
        btVector3 g = btVector3.addbtVector3(center, new btVector3(0.0, -s, -t));
        btVector3 h = btVector3.addbtVector3(center, new btVector3(t, 0.0, -s));
        btVector3 i = btVector3.addbtVector3(center, new btVector3(t, 0.0, s));
        btVector3 j = btVector3.addbtVector3(center, new btVector3(-t, 0.0, -s));
        btVector3 k = btVector3.addbtVector3(center, new btVector3(s, -t, 0.0));
        btVector3 l = btVector3.addbtVector3(center, new btVector3(-s, -t, 0.0));

        // Each call names one face by three corners. The five groups of four cover all twenty
        // faces, and the corner order sets the face's winding.
        drawIcosahedron(a, b, c);
        drawIcosahedron(d, c, b);
        drawIcosahedron(d, e, f);
        drawIcosahedron(d, i, e);

        drawIcosahedron(a, g, h);
        drawIcosahedron(a, j, g);
        drawIcosahedron(e, k, l);
        drawIcosahedron(g, l, k);

        drawIcosahedron(c, f, j);
        drawIcosahedron(l, j, f);
        drawIcosahedron(b, h, i);
        drawIcosahedron(k, i, h);

        drawIcosahedron(d, f, c);
        drawIcosahedron(d, b, i);
        drawIcosahedron(a, c, j);
        drawIcosahedron(a, h, b);

        drawIcosahedron(g, j, l);
        drawIcosahedron(g, k, h);
        drawIcosahedron(e, l, f);
        drawIcosahedron(e, i, k);
    }

    /**
     * Appends one triangle as three new vertices and writes the corners in the order iv3, iv2,
     * iv1, so the stored winding is the reverse of the argument order. No index is shared between
     * triangles, so a point appears once for every triangle that touches it.
     */
    void drawTriangle(btVector3 iv1, btVector3 iv2, btVector3 iv3) {
        // never filled in, so every vertex is appended as a new one
        boolean[] vertexAlreadyExists = new boolean[3];
        int[] existingVertexLocation = new int[3];

        if (!vertexAlreadyExists[0]) {
            // vertex 1
            indexList[indexCount] = (short) vertexCount;
            // texCoordList
            texCoordList[(texCoordCount * 2) + 0] = (float) (iv3.x / radius);
            texCoordList[(texCoordCount * 2) + 1] = (float) (iv3.z / radius);
            // vertexList
            vertexList[(vertexCount * 3) + 0] = (float) iv3.x;
            vertexList[(vertexCount * 3) + 1] = (float) iv3.y;
            vertexList[(vertexCount * 3) + 2] = (float) iv3.z;
            // increment counters
            indexCount++;
            texCoordCount++;
            vertexCount++;
        } else {
            indexList[indexCount] = (short) existingVertexLocation[0];
            indexCount++;
        }
        if (!vertexAlreadyExists[1]) {
            // vertex 2
            indexList[indexCount] = (short) vertexCount;
            // texCoordList
            texCoordList[(texCoordCount * 2) + 0] = (float) (iv2.x / radius);
            texCoordList[(texCoordCount * 2) + 1] = (float) (iv2.z / radius);
            // vertexList
            vertexList[(vertexCount * 3) + 0] = (float) iv2.x;
            vertexList[(vertexCount * 3) + 1] = (float) iv2.y;
            vertexList[(vertexCount * 3) + 2] = (float) iv2.z;
            // increment counters
            indexCount++;
            texCoordCount++;
            vertexCount++;
        } else {
            indexList[indexCount] = (short) existingVertexLocation[1];
            indexCount++;
        }

        if (!vertexAlreadyExists[2]) {
            // vertex 3
            indexList[indexCount] = (short) vertexCount;
            // texCoordList
            texCoordList[(texCoordCount * 2) + 0] = (float) (iv1.x / radius);
            texCoordList[(texCoordCount * 2) + 1] = (float) (iv1.z / radius);
            // vertexList
            vertexList[(vertexCount * 3) + 0] = (float) iv1.x;
            vertexList[(vertexCount * 3) + 1] = (float) iv1.y;
            vertexList[(vertexCount * 3) + 2] = (float) iv1.z;
            // increment counters
            indexCount++;
            texCoordCount++;
            vertexCount++;
        } else {
            indexList[indexCount] = (short) existingVertexLocation[2];
            indexCount++;
        }
    }

    /**
     * Averages the two points, then projects that average out from center to distance radius, so
     * new vertices sit on the sphere rather than on the flat face. Example: (2,0,0) and (0,2,0)
     * average to (1,1,0), which normalizes to (0.707,0.707,0) and scales to (1.414,1.414,0). The
     * two points must not be opposite through center, or the average equals center and has no
     * direction.
     */
    btVector3 midpointOnSphere(btVector3 iv1, btVector3 iv2) {
        // get the midpoint between two points.
        btVector3 midPoint = btVector3.addbtVector3(iv1, iv2);
        midPoint.x *= 0.5f;
        midPoint.y *= 0.5f;
        midPoint.z *= 0.5f;

        // normalize
        btVector3 midLoc = btVector3.subtractbtVector3(midPoint, center);
        midLoc.normalize();
        midLoc.x *= radius;
        midLoc.y *= radius;
        midLoc.z *= radius;
        btVector3 midPointOnSphere = btVector3.addbtVector3(center, midLoc);

        return midPointOnSphere;
    }


    /**
     * Splits a spherical triangle recursively and depth-first. It emits the triangle once all its
     * edges are short; otherwise it replaces it with four triangles built from its corners and the
     * projected edge midpoints.
     */
    void drawIcosahedron(btVector3 ic1, btVector3 ic2, btVector3 ic3) {
        // get the lengths of the edges for this triangle
        double c1, c2, c3;

        btVector3 ab = btVector3.subtractbtVector3(ic1, ic2);
        btVector3 bc = btVector3.subtractbtVector3(ic2, ic3);
        btVector3 ca = btVector3.subtractbtVector3(ic3, ic1);
        c1 = ab.length();
        c2 = bc.length();
        c3 = ca.length();

        // if they are all too small, then draw
        if ((c1 < maxEdgeLength) && (c2 < maxEdgeLength) && (c3 < maxEdgeLength)) {
            drawTriangle(ic1, ic2, ic3);
            // After the first triangle is emitted, divisions stops counting. It therefore records
            // the number of splits along the first depth-first path (4 with the defaults), not the
            // total number of splits.
            allowDivisionCounter = false;
        }


        // if not, then this triangle is broken down into four smaller triangles
        // so consider them instead.
        else {
            btVector3 ab_new = midpointOnSphere(ic1, ic2);      // find the centers
            btVector3 bc_new = midpointOnSphere(ic2, ic3);
            btVector3 ca_new = midpointOnSphere(ic3, ic1);

            if (allowDivisionCounter) {
                divisions++;
            }

            // These are the three corner triangles and the middle one, each listed in the parent's
            // winding order.
            drawIcosahedron(ic1, ab_new, ca_new);    // draw each triangle
            drawIcosahedron(ab_new, ic2, bc_new);
            drawIcosahedron(ca_new, bc_new, ic3);
            drawIcosahedron(ab_new, bc_new, ca_new);
        }

    }


    /**
     * Compiles the sphere vertex and fragment shaders from raw resources, links them into a new
     * program stored in mProgram, and fills the attribute and uniform slots from that program's
     * named variables. Returns false if either shader handle is 0, if program creation returns 0,
     * or if any RuntimeException is thrown during these steps.
     */
    private boolean loadPrivateShaders() {
        boolean success = true;
        try {
            String fsProgram = ESUtility.readRawTextFile(this.rootContext, R.raw.sphere_fragment);
            String vsProgram = ESUtility.readRawTextFile(this.rootContext, R.raw.sphere_vertex);

            int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fsProgram);
            int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vsProgram);

            if ((fragmentShader == 0) || (vertexShader == 0)) {
                success = false;
            } else {
                mProgram = GLES20.glCreateProgram();
                if (mProgram != 0) {
                    GLES20.glAttachShader(mProgram, vertexShader);
                    GLES20.glAttachShader(mProgram, fragmentShader);
                    GLES20.glLinkProgram(mProgram);

                    // Locations are read after linking; a name the linked program lacks yields -1.
                    attributes[ESUtility.ATTRIB_VERTEX] =
                            GLES20.glGetAttribLocation(mProgram, "position");
                    attributes[ESUtility.ATTRIB_TEXTURE] =
                            GLES20.glGetAttribLocation(mProgram, "TexCoordIn");
                    attributes[ESUtility.ATTRIB_NORMAL] =
                            GLES20.glGetAttribLocation(mProgram, "normal");

                    uniforms[ESUtility.UNIFORM_PROJECTION_MATRIX] =
                            GLES20.glGetUniformLocation(mProgram, "Projection");
                    uniforms[ESUtility.UNIFORM_MODELVIEW_MATRIX] =
                            GLES20.glGetUniformLocation(mProgram, "ModelView");
                    /* Lighting constants */
                    uniforms[ESUtility.UNIFORM_LIGHT_DIFFUSE] =
                            GLES20.glGetUniformLocation(mProgram, "lightDiffuse");
                    uniforms[ESUtility.UNIFORM_LIGHT_AMBIENT] =
                            GLES20.glGetUniformLocation(mProgram, "lightAmbient");
                    uniforms[ESUtility.UNIFORM_LIGHT_POSITION] =
                            GLES20.glGetUniformLocation(mProgram, "lightPosition");
                    /* Normal Matrix for shader */
                    uniforms[ESUtility.UNIFORM_NORMAL_MATRIX] =
                            GLES20.glGetUniformLocation(mProgram, "normalMatrix");
                    uniforms[ESUtility.UNIFORM_TEST_SCALE] =
                            GLES20.glGetUniformLocation(mProgram, "testScale");

                    ESUtility.checkGlError("SpherePrivateShader");
                } else {
                    success = false;
                }
            }

        } catch (RuntimeException re) {
            success = false;
        }
        return success;
    }
}
