/*
 * Draws a square ring gauge with centred multi-line text, used as the countdown indicator over
 * video. Sizes are converted from dp and sp at construction. onSizeChanged then computes the
 * centred insets and rectangles and configures the paints, and onDraw reads only those results.
 * The progress arc comes from the angle and spinning fields, which ProgressHandler reads each time
 * startSpinning posts a message. The padding getters are overridden to return the computed insets,
 * so measuring and layout both see those values.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

class CircularProgressView extends View {
    private int width;
    private int height;
    private int innerTop = 5;
    private int innerBottom = 5;
    private int innerLeft = 5;
    private int innerRight = 5;
    private int ringRadius;
    private int ringOffset;
    private int indicatorWidth;
    private int strokeWidth;
    private int innerStrokeWidth;
    private float outerStrokeWidth;
    /**
     * Colours are ARGB. fillColor is fully transparent, so the fill pass draws nothing visible.
     */
    private int primaryColor = 0xff20b2aa;
    private int shadowColor = 0xAA000000;
    private int fillColor = 0x00000000;
    private int strokeColor = 0xaadddddd;
    private int textColor = 0xff000000;
    private int textSize;
    private Paint progressPaint = new Paint();
    private Paint fillPaint = new Paint();
    private Paint ringPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint shadowPaint = new Paint();
    private RectF arcRect = new RectF();
    private RectF outerRingRect = new RectF();
    private RectF innerRingRect = new RectF();
    private RectF boundsRect = new RectF();
    private String text;
    private String lines[];

    CircularProgressView(Context c) {
        super(c);

        text = "";
        lines = new String[0];

        // Dimensions use the system display metrics, not the context's. A value given as 0 dp
        // stays 0 px. Width and height are replaced in onSizeChanged, but outerStrokeWidth keeps
        // its 0.
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        this.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, m);
        this.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, m);
        this.ringRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, m);
        this.ringOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, m);
        this.indicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, m);
        this.strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, m);
        this.innerStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, m);
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, m);
        this.outerStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, m);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = 0;
        int h = 0;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The padding getters return the inset fields, so this subtracts the current insets.
        // Before the first layout these are 5 px per side.
        w = width - getPaddingLeft() - getPaddingRight();
        h = height - getPaddingTop() - getPaddingBottom();

        // Keep the view square
        int diameter = w > h ? h : w;
        // Example: measured 300 by 200 with 5 px insets gives content 290 by 190. The smaller
        // side, 190, plus the insets makes the view 200 by 200.
        setMeasuredDimension(diameter + getPaddingLeft() + getPaddingRight(), diameter + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;

        computeLayout();
        applyPaints();

        invalidate();
    }

    private void applyPaints() {
        progressPaint.setColor(primaryColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        ringPaint.setColor(strokeColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(innerStrokeWidth);

        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        shadowPaint.setColor(shadowColor);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(outerStrokeWidth);
    }

    private void computeLayout() {
        int shortEdge = width > height ? height : width;
        int widthDiff = width - shortEdge;
        int heightDiff = height - shortEdge;
        // Each inset adds half the long side's surplus to the matching padding getter, which
        // returns this same field, so resizing builds on the previous inset. Example: with 5 px
        // insets, a 300 by 200 view gives left and right 55, top and bottom 5.
        innerTop = getPaddingTop() + heightDiff / 2;
        innerBottom = getPaddingBottom() + heightDiff / 2;
        innerLeft = getPaddingLeft() + widthDiff / 2;
        innerRight = getPaddingRight() + widthDiff / 2;
        int w = getWidth();
        int h = getHeight();
        boundsRect = new RectF(innerLeft, innerTop, w - innerRight, h - innerBottom);
        // The progress arc is inset by a whole stroke width, so the stroke, which is centred on
        // the path, stays inside the bounds.
        arcRect = new RectF(innerLeft + strokeWidth, innerTop + strokeWidth, w - innerRight - strokeWidth, h - innerBottom - strokeWidth);
        // The two shadow rings straddle the arc by half the ring stroke plus half the shadow
        // stroke. With outerStrokeWidth 0, Paint draws them as one-pixel hairlines.
        innerRingRect = new RectF(
                arcRect.left + (innerStrokeWidth / 2.0f) + outerStrokeWidth / 2,
                arcRect.top + (innerStrokeWidth / 2.0f) + outerStrokeWidth / 2,
                arcRect.right - (innerStrokeWidth / 2.0f) - outerStrokeWidth / 2,
                arcRect.bottom - (innerStrokeWidth / 2.0f) - outerStrokeWidth / 2);

        outerRingRect = new RectF(
                arcRect.left - (innerStrokeWidth / 2.0f) - outerStrokeWidth / 2,
                arcRect.top - (innerStrokeWidth / 2.0f) - outerStrokeWidth / 2,
                arcRect.right + (innerStrokeWidth / 2.0f) + outerStrokeWidth / 2,
                arcRect.bottom + (innerStrokeWidth / 2.0f) + outerStrokeWidth / 2);

        ringRadius = (w - innerRight - strokeWidth) / 2;
        ringOffset = ringRadius - strokeWidth + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A start of 360 with a sweep of 360 draws a full circle. Fill, track ring and both shadow
        // rings come first so the progress arc is painted on top.
        canvas.drawArc(arcRect, 360f, 360f, false, fillPaint);
        canvas.drawArc(arcRect, 360f, 360f, false, ringPaint);
        canvas.drawArc(outerRingRect, 360f, 360f, false, shadowPaint);
        canvas.drawArc(innerRingRect, 360f, 360f, false, shadowPaint);

        // While spinning, only a short mark indicatorWidth degrees long is drawn at angle.
        // Otherwise the arc grows clockwise from the top (-90 degrees) by angle degrees, so 90
        // fills a quarter.
        if (spinning) {
            canvas.drawArc(arcRect, angle - 90, indicatorWidth, false, progressPaint);
        } else {
            canvas.drawArc(arcRect, -90, angle, false, progressPaint);
        }

        float eachTextWidth = 0f;
        float lineHeight = textPaint.descent() - textPaint.ascent();
        // This is the offset from the view centre to a baseline that centres one line vertically:
        // half the line height less the descent.
        float halfTotalTextHeight = (lineHeight / 2.0f) - textPaint.descent();

        // The lines are stacked one line height apart and centred as a block.
        for (int i = 0; i < lines.length; ++i) {
            eachTextWidth = textPaint.measureText(lines[i]) / 2.0f;
            // Each line is centred horizontally. The vertical term spaces lines one line height
            // apart around the centre, so with two lines, i=0 sits half a line above it and i=1
            // half a line below.
            canvas.drawText(lines[i], this.getWidth() / 2 - eachTextWidth,
                    (this.getHeight() / 2) + halfTotalTextHeight + (i - (lines.length - 1) / 2.0f) * lineHeight, textPaint);
        }
    }

    /**
     * ProgressHandler reads these on each message while spinning: angle grows by step, and the
     * next message follows after frameDelay.
     */
    int step = 2;  // Increment delta in degrees.
    int frameDelay = 0; // Delay in ms between increments.
    Handler refreshHandler = new ProgressHandler(this);

    int angle = 0;
    boolean spinning = false;

    /**
     * Sets the angle and posts one message so ProgressHandler redraws. Because spinning is cleared
     * here, the arc is drawn as a still sweep of angle degrees and no further messages are
     * scheduled.
     */
    void startSpinning(int angle) {
        spinning = false;
        this.angle = angle;
        refreshHandler.sendEmptyMessage(0);
    }

    void setText(String text) {
        this.text = text;
        // A null text throws here, after text has already been stored.
        this.lines = this.text.split("\n");
    }

    // Paddings are replaced by the insets computed in computeLayout()
    public int getPaddingTop() {
        return this.innerTop;
    }

    public int getPaddingBottom() {
        return this.innerBottom;
    }

    public int getPaddingLeft() {
        return this.innerLeft;
    }

    public int getPaddingRight() {
        return this.innerRight;
    }

    /**
     * The colour is only stored here. It reaches textPaint in applyPaints, which runs from
     * onSizeChanged, so it must be set before the view is first sized or it waits for the next
     * resize.
     */
    void setTextColor(int color) {
        textColor = color;
    }

}
