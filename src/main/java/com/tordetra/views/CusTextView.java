package com.tordetra.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that can draw an outline of a given colour and width around the glyphs, behind the
 * fill. A width of 0 draws no outline.
 */
public class CusTextView extends AppCompatTextView {

    private int strokeColor;
    private int strokeWidth;
    private boolean drawingStroke;

    public CusTextView(Context context) {
        super(context);
    }

    public CusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    /**
     * The outline pass swaps the text colour, which would otherwise ask for another frame.
     */
    @Override
    public void invalidate() {
        if (!drawingStroke) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            TextPaint paint = getPaint();
            ColorStateList textColors = getTextColors();
            Shader shader = paint.getShader();
            drawingStroke = true;
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            setTextColor(textColors);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(shader);
            drawingStroke = false;
        }
        super.onDraw(canvas);
    }

}
