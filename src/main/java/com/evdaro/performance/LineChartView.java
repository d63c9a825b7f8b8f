/*
 * Custom view that draws a red polyline over a light gray rectangle the size of the whole display.
 * setValues must run before the first draw; it copies results and percents into float arrays used
 * directly as pixel coordinates, percent as x and result as y, with no scaling.
 */
package com.evdaro.performance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

public class LineChartView extends View {
  static final String TAG = "LineChartView";
  float[] mValues;
  float[] mPercents;
  float mWidth, mHeight;
  Paint mPaint;
  RectF mRect;

  public LineChartView(Context context) {
    super(context);
    init(context);
  }

  void init(Context context) {
    mHeight = context.getResources().getDisplayMetrics().heightPixels;
    mWidth = context.getResources().getDisplayMetrics().widthPixels;
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mRect = new RectF(0, 0, mWidth, mHeight);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Without values nothing is drawn, not even the background, and an error is logged on each
    // draw.
    if (mValues == null) {
      Log.e(TAG, "LineChartView is not properly initialized!");
    } else {
      //draw background.
      mPaint.setColor(Color.LTGRAY);
      canvas.drawRect(mRect, mPaint);
      //draw the line chart.
      mPaint.setColor(Color.RED);
      // N points give N-1 segments, so a single value draws no line; three points draw segments
      // 0-1 and 1-2.
      for (int i = 0; i < mValues.length - 1; i++) {
        canvas.drawLine(mPercents[i], mValues[i], mPercents[i + 1], mValues[i + 1], mPaint);
      }
    }
  }

  public void setValues(double[] results, int percent[]) {
    int N = results.length;
    // Arrays are reallocated only when the length changes; percent needs at least results.length
    // entries or the copy throws ArrayIndexOutOfBoundsException.
    if (mValues == null || mValues.length != N) {
      mValues = new float[N];
      mPercents = new float[N];
    }
    for (int i = 0; i < results.length; i++) {
      mValues[i] = (float) results[i];
      mPercents[i] = percent[i];
    }
  }
}
