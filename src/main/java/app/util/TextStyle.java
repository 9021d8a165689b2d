package app.util;

import android.graphics.Typeface;

import com.tordetra.views.ResizableTextLayout;

/**
 * Plain holder of text layout values. Every field is 0 or null until set, and only getTypeface
 * adds logic.
 */
@SuppressWarnings("unused")
public class TextStyle {
    public int getLetterSpacing() {
        return letterSpacing;
    }

    private int letterSpacing;
    private int rotation;
    private ResizableTextLayout posterView;
    private int maxWidth;
    private int textX;
    private int textY;
    private int alpha;
    private int padding;
    private String text;
    private Typeface typeface;
    private int shadowRadius;

    public ResizableTextLayout getPosterView() {
        return posterView;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }
    public int getMaxWidth() {
        return maxWidth;
    }

    public int getPadding() {
        return padding;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getTextX() {
        return textX;
    }

    public int getTextY() {
        return textY;
    }

    public int getRotation() {
        return rotation;
    }

    public String getText() {
        return text;
    }

    public Typeface getTypeface() {
        // Falls back to Typeface.DEFAULT so callers never get null, even though the field itself
        // may stay null.
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    /**
     * Stores the given view reference itself, so later changes to that view are visible through
     * this style.
     */
    public void setPosterView(ResizableTextLayout posterView) {
        this.posterView = posterView;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setTextX(int textX) {
        this.textX = textX;
    }

    public void setTextY(int textY) {
        this.textY = textY;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
