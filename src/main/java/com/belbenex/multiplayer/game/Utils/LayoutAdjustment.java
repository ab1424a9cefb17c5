package com.belbenex.multiplayer.game.Utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's size (and margins) in pixels on the layout params it already has, so it works
 * whatever the parent is; sizes usually come from PreferenceManager.getWidth/getHeight.
 */
public class LayoutAdjustment {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    @SuppressWarnings("deprecation")
    public static final int FILL_PARENT = ViewGroup.LayoutParams.FILL_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    private static LayoutAdjustment layoutAdjustment;

    private LayoutAdjustment() {
    }

    public static LayoutAdjustment getInstance() {
        if (layoutAdjustment == null) {
            layoutAdjustment = new LayoutAdjustment();
        }
        return layoutAdjustment;
    }

    /** Width and height keep the view's margins. */
    public void setLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /** Margins in the order left, top, right, bottom. */
    public void setLayoutParams(View view, int width, int height, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            params = params == null ? new ViewGroup.MarginLayoutParams(width, height)
                    : new ViewGroup.MarginLayoutParams(params);
        }
        params.width = width;
        params.height = height;
        ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }
}
