/*
 * Draws three five-pointed stars, each in an equal-width cell, and colours each one by comparing
 * its index with the integer part of the mark. On lift, the touch x position becomes a mark from 1
 * to 3. That mark is stored through setStarMark, which redraws the view, and then passed to the
 * listener. setStarMark itself stores any value without clamping.
 */
package com.dalnovo.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalnovo.tool.ResUtil;

/**
 * Three stars side by side; the first starMark of them are lit. A tap sets the mark to the tapped
 * star and tells the listener.
 */
public class StarBar extends View {
    private static final int STARS = 3;

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }

    private float starMark;
    private OnStarChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarMark(float mark) {
        starMark = mark;
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    public void setOnStarChangeListener(OnStarChangeListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Cell index plus one, clamped to 1..3. Example: width 300 and x 150 give 150*3/300 =
            // 1.5, which truncates to 1, so the mark is 2. A lift past the right edge gives 4,
            // which is clamped to 3.
            setStarMark(Math.max(1, Math.min(STARS, (int) (event.getX() * STARS / getWidth()) + 1)));
            if (listener != null) {
                listener.onStarChange(starMark);
            }
        }
        // Every event is consumed, including ACTION_DOWN, so the view keeps receiving the gesture
        // until its ACTION_UP.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        // The radius is 45% of the smaller of cell width and view height, so each star fits its
        // cell with a margin.
        float r = Math.min(cell, getHeight()) * 0.45f;
        for (int i = 0; i < STARS; i++) {
            float cx = cell * i + cell / 2, cy = getHeight() / 2f;
            path.reset();
            for (int k = 0; k < 10; k++) {
                // Ten vertices, 36° apart, starting at -90° so the first point is at the top. Even
                // vertices are outer points at r and odd ones are inner corners at 0.4r.
                double a = Math.PI / 5 * k - Math.PI / 2;
                float len = k % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (len * Math.cos(a)), y = cy + (float) (len * Math.sin(a));
                if (k == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            // Star i is lit when i < (int) starMark. A mark of 2.7 lights stars 0 and 1.
            paint.setColor(getResources().getColor(ResUtil.getColorId(getContext(),
                    i < (int) starMark ? "ilong_myq_star_on" : "ilong_myq_star_off")));
            canvas.drawPath(path, paint);
        }
    }
}
