/*
 * Draws a filled triangle pointing downward, sized 12 by 7 using DensityUtils.dp2px. The path is
 * built once in the constructor, and the fill colour comes from setColor, which only same-package
 * code can call.
 */
package com.tordetra.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View {

    private final int arrowHeight;
    private final int arrowWidth;
    private final Path path;
    private final Paint paint;

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arrowWidth = DensityUtils.dp2px(context, 12f);
        arrowHeight = DensityUtils.dp2px(context, 7f);
        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(arrowWidth, 0);
        // The third point is the middle of the bottom edge, so the top edge is flat and the tip
        // points down.
        path.lineTo(arrowWidth / 2f, arrowHeight);
        path.close();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
    }

    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports exactly the triangle's size.
        setMeasuredDimension(arrowWidth, arrowHeight);
    }

    void setColor(int color) {
        // Until this is called, the paint keeps its default colour; invalidate triggers a redraw
        // with the new one.
        paint.setColor(color);
        invalidate();
    }

}
