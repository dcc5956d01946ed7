/*
 * The setters store a text or a clamped progress and call invalidate, and onDraw then paints
 * everything again from those fields. onDraw fits the largest square that the view's smaller side
 * allows, inset by the stroke width, centres it, and draws the ring, then the arc, then the two
 * texts. All sizes are multiplied by the screen density, so they scale with it.
 */
package fr.synonia.nrj.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import fr.redshift.nrjmaurice.R;

/**
 * Round countdown dial: a grey ring, an arc over it for the progress (0 to 100000 = the whole
 * ring, drawn clockwise from the top), a large text in the centre and a small one under it.
 */
public class SeekArc extends View {

    /**
     * Progress value that fills the whole ring, so the sweep is 360 * progress / MAX degrees.
     */
    private static final int MAX = 100000;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on each draw and reset by oval.set, so onDraw creates no RectF.
     */
    private final RectF oval = new RectF();

    private String centerText = "";
    private String bottomText = "";
    /**
     * Always within 0..MAX, because setProgress clamps it before storing it.
     */
    private int progress;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * density);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.primary));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(40 * density);
        centerPaint.setColor(ContextCompat.getColor(context, R.color.primary));
        bottomPaint.setTextAlign(Paint.Align.CENTER);
        bottomPaint.setTextSize(18 * density);
        bottomPaint.setColor(Color.GRAY);
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    public void setBottomText(String text) {
        bottomText = text;
        invalidate();
    }

    /**
     * Out-of-range values are clamped to 0..100000.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by a full stroke width keeps the whole
        // ring inside the view with a margin.
        float inset = ringPaint.getStrokeWidth();
        // Example: a 300 x 200 px view at density 2 has a 16 px stroke, so size = 200 - 32 = 168,
        // left = 66 and top = 16.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);

        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Starting at -90 puts the arc's start at the top, and a positive sweep draws it
        // clockwise. For example, progress 25000 sweeps 90 degrees, from the top to the right-hand
        // side.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, arcPaint);
        // The y passed to drawText is the text's baseline, so the large text sits just above the
        // centre line.
        canvas.drawText(centerText, oval.centerX(), oval.centerY(), centerPaint);
        // The small text's baseline is two of its own text sizes below the centre, which leaves
        // room for the large text above it.
        canvas.drawText(bottomText, oval.centerX(), oval.centerY() + bottomPaint.getTextSize() * 2, bottomPaint);
    }
}
