/*
 * Draws a teardrop-shaped bubble with centred text. The constructor measures the text given to it,
 * sizes the bubble and builds the outline once. onDraw fills that outline and draws whatever
 * string setProgress last stored. The size never changes after construction, so later, longer
 * texts are not re-measured.
 */
package com.tordetra.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class TextBubbleView extends View {

    private float bubbleHeight;
    private float bubbleWidth;

    private Context context;
    private int bubbleColor;
    private int textColor;
    private String text;
    private Paint paint;
    private Path path;
    private float textSize;
    private float textHeight;

    private void initBubble(String text) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(this.textSize);
        Rect textBound = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBound);
        // Width is the text bounds plus 4 dp, raised to at least 36 dp, and height is 1.2 times
        // the width. For example, if the bounds plus padding give 50 px and 36 dp is 72 px, the
        // width becomes 72 and the height 86.4.
        bubbleWidth = textBound.width() + DensityUtils.dp2px(context, 4f);
        int minBubbleWidth = DensityUtils.dp2px(context, 36f);
        if (bubbleWidth < minBubbleWidth) {
            bubbleWidth = minBubbleWidth;
        }
        textHeight = textBound.height();
        bubbleHeight = bubbleWidth * 1.2f;
        buildPath();
    }

    private void buildPath() {
        path = new Path();
        // The arc on the top square runs clockwise 270° from 135° to 45°, leaving the lower part
        // open; the line to the bottom centre and close() then form the tail.
        path.arcTo(new RectF(0, 0, bubbleWidth, bubbleWidth), 135, 270);
        path.lineTo(bubbleWidth / 2f, bubbleHeight);
        path.close();
    }

    TextBubbleView(Context context, float textSize, int textColor, int bubbleColor, String text) {
        super(context, null, 0);
        this.context = context;
        this.textSize = textSize;
        this.textColor = textColor;
        this.bubbleColor = bubbleColor;
        initBubble(text);
    }

    protected void onDraw(Canvas canvas) {
        paint.setColor(bubbleColor);
        canvas.drawPath(path, paint);
        paint.setColor(textColor);
        // Align.CENTER centres the text on the x value; the baseline sits a quarter of the text
        // height below the bubble's middle.
        canvas.drawText(text, bubbleWidth / 2f, bubbleHeight / 2f + textHeight / 4f, paint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) bubbleWidth, (int) bubbleHeight);
    }

    void setProgress(String text) {
        this.text = text;
        invalidate();
    }

}
