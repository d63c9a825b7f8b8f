/*
 * Defines a square pyramid with four base corners at y = -1 and an apex at y = +1, made of six
 * triangles. It loads the pyramid through the base Renderable and uses the base shader's attribute
 * and uniform slots with a marble texture.
 */
package com.evdaro.performance.render3d.Objects;

import android.content.Context;

import com.evdaro.performance.R;
import com.evdaro.performance.render3d.Utility.ESUtility;

public class Pyramid extends Renderable {
    private float[] verticesLocal = new float[]{
            -1.0f, -1.0f, +1.0f,
            +1.0f, -1.0f, +1.0f,
            +1.0f, -1.0f, -1.0f,
            -1.0f, -1.0f, -1.0f,//base of 4
            0.0f, +1.0f, 0.0f//top
    };

    private float[] texCoordsLocal = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * Two triangles drawn only from indices 0-3 form the base, and the other four meet at apex 4
     * to form the sides.
     */
    private short[] indicesLocal = {
            3, 1, 0,
            4, 3, 0,
            1, 4, 0,
            4, 1, 2,
            1, 3, 2,
            3, 4, 2
    };

    public Pyramid(Context context, int newScale) {
        super(context, newScale);
        // These counts are array lengths: 15 floats, 12 floats and 18 indices.
        vertexCount = verticesLocal.length;
        texCoordCount = texCoordsLocal.length;
        indexCount = indicesLocal.length;

        Load(verticesLocal, texCoordsLocal, indicesLocal);

        //Defines which "slots" are used for shader positions
        for (int i = 0; i < ESUtility.NUM_ATTRIBUTES; i++) {
            attributes[i] = baseAttributes[i];
        }

        //Defines other uniform slots for shaders
        for (int i = 0; i < ESUtility.NUM_UNIFORMS; i++) {
            uniforms[i] = baseUniforms[i];
        }

        textureID = R.raw.marble;
    }
}
