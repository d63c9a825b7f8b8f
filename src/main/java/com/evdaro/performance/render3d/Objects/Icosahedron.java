package com.evdaro.performance.render3d.Objects;

import android.content.Context;

import com.evdaro.performance.R;
import com.evdaro.performance.render3d.Utility.ESUtility;

/**
 * Regular icosahedron: twelve vertices on the three golden rectangles and twenty faces, drawn
 * with the base shader slots.
 */
public class Icosahedron extends Renderable {
    // The golden ratio
    private static final float T = 1.618034f;

    private float[] verticesLocal = new float[]{
            -1.0f, T, 0.0f,
            1.0f, T, 0.0f,
            -1.0f, -T, 0.0f,
            1.0f, -T, 0.0f,
            0.0f, -1.0f, T,
            0.0f, 1.0f, T,
            0.0f, -1.0f, -T,
            0.0f, 1.0f, -T,
            T, 0.0f, -1.0f,
            T, 0.0f, 1.0f,
            -T, 0.0f, -1.0f,
            -T, 0.0f, 1.0f
    };

    private float[] texCoordsLocal = new float[24];

    /**
     * Five faces around vertex 0, five adjacent to them, five around vertex 3 and the five
     * between, each wound counter-clockwise seen from outside.
     */
    private short[] indicesLocal = {
            0, 11, 5, 0, 5, 1, 0, 1, 7, 0, 7, 10, 0, 10, 11,
            1, 5, 9, 5, 11, 4, 11, 10, 2, 10, 7, 6, 7, 1, 8,
            3, 9, 4, 3, 4, 2, 3, 2, 6, 3, 6, 8, 3, 8, 9,
            4, 9, 5, 2, 4, 11, 6, 2, 10, 8, 6, 7, 9, 8, 1
    };

    public Icosahedron(Context context, int newScale) {
        super(context, newScale);
        // The texture is projected onto the solid from the front, x to u and y to v.
        for (int i = 0; i < 12; i++) {
            texCoordsLocal[i * 2] = 0.5f + verticesLocal[i * 3] / (2 * T);
            texCoordsLocal[i * 2 + 1] = 0.5f - verticesLocal[i * 3 + 1] / (2 * T);
        }
        // Counts are raw array lengths, as in the other solids.
        vertexCount = verticesLocal.length;
        texCoordCount = texCoordsLocal.length;
        indexCount = indicesLocal.length;

        Load(verticesLocal, texCoordsLocal, indicesLocal);

        for (int i = 0; i < ESUtility.NUM_ATTRIBUTES; i++) {
            attributes[i] = baseAttributes[i];
        }
        for (int i = 0; i < ESUtility.NUM_UNIFORMS; i++) {
            uniforms[i] = baseUniforms[i];
        }

        textureID = R.raw.marble;
    }
}
