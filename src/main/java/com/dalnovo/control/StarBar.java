package com.dalnovo.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StarBar extends View {
    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }
    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setStarMark(float mark) { }
    public float getStarMark() { return 0; }
    public void setOnStarChangeListener(OnStarChangeListener l) { }
}
