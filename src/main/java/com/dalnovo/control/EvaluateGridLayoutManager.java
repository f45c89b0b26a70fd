package com.dalnovo.control;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid of the evaluation reasons. It sits inside the progress list with a height set by its
 * holder, so it does not scroll by itself.
 */
public class EvaluateGridLayoutManager extends GridLayoutManager {
    public EvaluateGridLayoutManager(Context context, int spanCount, int perRow) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
