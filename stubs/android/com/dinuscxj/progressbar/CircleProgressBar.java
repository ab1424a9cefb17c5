// Stand-in for the ring progress view com.dinuscxj.progressbar.CircleProgressBar, which is not
// served here. It draws a grey track and, clockwise from the top, an arc for progress out of 100,
// shading from the start colour to the end colour, with "<progress>%" in the middle unless the text
// size is 0.
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private int startColor = 0xFF4CAF50, endColor = 0xFF4CAF50;
    private float progressTextSize;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x40FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        progressTextSize = 11 * getResources().getDisplayMetrics().scaledDensity;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    public void setProgressStartColor(int color) {
        startColor = color;
        postInvalidate();
    }

    public void setProgressEndColor(int color) {
        endColor = color;
        postInvalidate();
    }

    public void setProgressTextSize(float size) {
        progressTextSize = size;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float inset = stroke / 2f;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setShader(new SweepGradient(ring.centerX(), ring.centerY(), startColor, endColor));
        canvas.drawArc(ring, 0, 360, false, trackPaint);
        // The gradient starts at three o'clock; turning the canvas makes the arc and its shading
        // start at the top.
        canvas.save();
        canvas.rotate(-90, ring.centerX(), ring.centerY());
        canvas.drawArc(ring, 0, 360f * progress / MAX, false, progressPaint);
        canvas.restore();
        if (progressTextSize > 0) {
            textPaint.setTextSize(progressTextSize);
            canvas.drawText(progress + "%", ring.centerX(),
                    ring.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
