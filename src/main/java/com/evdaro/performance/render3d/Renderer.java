/*
 * Common type that lets OpenGL_Activity hold either renderer.
 */
package com.evdaro.performance.render3d;

import android.opengl.GLSurfaceView;

public interface Renderer extends GLSurfaceView.Renderer
{
}
