/*
 * Draws everything in onDraw from two fields: started picks between the arrow and the ring, and
 * progress sets the ring's sweep and the percent text. start calls invalidate, so it must run on
 * the UI thread; setProgress uses postInvalidate.
 */
package com.quatenor.app.common.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download button: a down arrow until start(), then a ring that fills with the progress
 * (0 to 100) around the percent. setProgress may be called from any thread.
 */
public class ArrowDownloadButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Volatile so that a value set off the UI thread is seen by the next draw.
     */
    private volatile int progress;
    private boolean started;

    public ArrowDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void setProgress(int progress) {
        // Capped at 100, so 120 draws a full ring and "100%".
        this.progress = Math.min(progress, 100);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is 80% of half the smaller side, and the stroke is an eighth of that radius.
        float r = Math.min(cx, cy) * 0.8f;
        // The shared paint is reset here because the previous draw may have left it in FILL style.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 8);
        paint.setColor(0xFFDDDDDD);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFF2E6BB8);
        if (!started) {
            canvas.drawLine(cx, cy - r / 2, cx, cy + r / 2, paint);
            canvas.drawLine(cx - r / 3, cy + r / 6, cx, cy + r / 2, paint);
            canvas.drawLine(cx + r / 3, cy + r / 6, cx, cy + r / 2, paint);
        } else {
            // Starts at the top (-90°) and sweeps 3.6° per percent, so 50 draws a half ring.
            canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -90, progress * 3.6f, false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(r / 2);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(progress + "%", cx, cy + r / 6, paint);
        }
    }
}
