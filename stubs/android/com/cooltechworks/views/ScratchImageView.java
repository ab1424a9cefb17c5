// Stand-in for the scratch-card view com.cooltechworks.views.ScratchImageView, which is not served
// here. A grey cover lies over the image (over a centred area of setBitmapSize, or the whole view);
// dragging a finger over an enabled view wears it away in small cells, and after each stroke step
// the listener hears the fraction uncovered (0..1). reveal() takes the whole cover off.
package com.cooltechworks.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ScratchImageView extends ImageView {

    public interface IRevealListener {
        void onRevealed(ScratchImageView iv);

        void onRevealPercentChangedListener(ScratchImageView siv, float percent);
    }

    private static final int CELLS = 20;

    private final boolean[][] scratched = new boolean[CELLS][CELLS];
    private final Paint coverPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IRevealListener revealListener;
    private int bitmapWidth, bitmapHeight;
    private int scratchedCount;
    private boolean revealed;

    public ScratchImageView(Context context) {
        this(context, null);
    }

    public ScratchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        coverPaint.setColor(0xFFA8A8A8);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRevealListener(IRevealListener listener) {
        revealListener = listener;
    }

    /** Size in pixels of the cover, centred in the view; 0 covers the whole view. */
    public void setBitmapSize(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
        invalidate();
    }

    public void reveal() {
        if (revealed) return;
        revealed = true;
        invalidate();
        if (revealListener != null) revealListener.onRevealed(this);
    }

    private int coverWidth() {
        return bitmapWidth > 0 ? Math.min(bitmapWidth, getWidth()) : getWidth();
    }

    private int coverHeight() {
        return bitmapHeight > 0 ? Math.min(bitmapHeight, getHeight()) : getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || revealed) return false;
        int width = coverWidth(), height = coverHeight();
        if (width <= 0 || height <= 0) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float left = (getWidth() - width) / 2f, top = (getHeight() - height) / 2f;
            int column = (int) ((event.getX() - left) * CELLS / width);
            int row = (int) ((event.getY() - top) * CELLS / height);
            int before = scratchedCount;
            // The finger wears away a 3 x 3 block of cells around where it is.
            for (int r = row - 1; r <= row + 1; r++) {
                for (int c = column - 1; c <= column + 1; c++) {
                    if (r >= 0 && r < CELLS && c >= 0 && c < CELLS && !scratched[r][c]) {
                        scratched[r][c] = true;
                        scratchedCount++;
                    }
                }
            }
            if (scratchedCount != before) {
                invalidate();
                if (revealListener != null) {
                    revealListener.onRevealPercentChangedListener(this, scratchedCount / (float) (CELLS * CELLS));
                }
                if (scratchedCount == CELLS * CELLS) reveal();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (revealed) return;
        int width = coverWidth(), height = coverHeight();
        float left = (getWidth() - width) / 2f, top = (getHeight() - height) / 2f;
        float cellWidth = width / (float) CELLS, cellHeight = height / (float) CELLS;
        for (int r = 0; r < CELLS; r++) {
            for (int c = 0; c < CELLS; c++) {
                if (!scratched[r][c]) {
                    // whole pixels, so that neighbouring cells meet without a seam
                    canvas.drawRect(Math.round(left + c * cellWidth), Math.round(top + r * cellHeight),
                            Math.round(left + (c + 1) * cellWidth), Math.round(top + (r + 1) * cellHeight), coverPaint);
                }
            }
        }
        if (scratchedCount == 0) {
            textPaint.setTextSize(width / 7f);
            canvas.drawText("SCRATCH", getWidth() / 2f, getHeight() / 2f, textPaint);
        }
    }
}
