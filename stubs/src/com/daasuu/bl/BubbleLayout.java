// Stand-in for BubbleLayout (com.daasuu:bubble-layout), which is not served here: a white bubble with an arrow on its bottom edge.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws a white body and, below it, an 8 dp arrow whose left edge sits arrowPosition pixels from
 * the bubble's left edge. The bottom padding leaves room for the arrow.
 */
public class BubbleLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrow = new Path();
    private final float mArrowWidth;
    private final float mArrowHeight;
    private float mArrowPosition;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mArrowWidth = 8 * density;
        mArrowHeight = 8 * density;
        mArrowPosition = 12 * density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + Math.round(mArrowHeight));
    }

    public BubbleLayout setArrowPosition(float arrowPosition) {
        mArrowPosition = arrowPosition;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bodyBottom = getHeight() - mArrowHeight;
        canvas.drawRect(0, 0, getWidth(), bodyBottom, mPaint);
        mArrow.reset();
        mArrow.moveTo(mArrowPosition, bodyBottom);
        mArrow.lineTo(mArrowPosition + mArrowWidth, bodyBottom);
        mArrow.lineTo(mArrowPosition + mArrowWidth / 2, getHeight());
        mArrow.close();
        canvas.drawPath(mArrow, mPaint);
        super.onDraw(canvas);
    }
}
