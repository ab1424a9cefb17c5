/*
 * Draws vertical divider lines between the columns of a RecyclerView grid using a drawable
 * supplied through setDrawable. onDraw hands off to drawHorizontal, which places one divider at
 * the right edge of successive children and stops after spanCount minus one of them.
 */
package com.belbenex.multiplayer.game.Activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecorator extends DividerItemDecoration {
    private Drawable mDivider;
    private Rect mBounds=new Rect();
    private int spanCount=1;

    public DividerItemDecorator(Context context, int orientation,int spanCount) {
        super(context, orientation);
        this.spanCount=spanCount;
    }

    @Override
    public void setDrawable(@NonNull Drawable drawable) {
        // Stored only here, not passed to super, because drawHorizontal reads mDivider alone, so
        // this must be called before the first draw.
        mDivider = drawable;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent,
                       @NonNull RecyclerView.State state) {
          {
            drawHorizontal(canvas, parent);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // save and restore keep the clip below from affecting later drawing on the shared canvas.
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        // With spanCount 3 the loop draws after children 0 and 1 and then breaks; with spanCount 1
        // the test compares against -1, never matches, and every child gets a divider.
        for (int i = 0; i < childCount; i++) {

            System.out.println(">>>>> counter >>>>"+i);

            final View child = parent.getChildAt(i);


            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);

            // Translation is added so the divider follows a child while it animates; for example,
            // a right edge of 300 with a 4 px drawable gives left 296.
            final int right = mBounds.right + Math.round(child.getTranslationX());
            final int left = right - mDivider.getIntrinsicWidth();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);

          // dividers are only drawn between the columns of the first row
          if(i==spanCount-2)
              break;

        }
        canvas.restore();
    }

}
