package com.tordetra.colorlib;

import android.graphics.Shader;
import android.text.SpannableStringBuilder;

/**
 * Plain holder for text styling values with no validation. Unset ints stay 0, and shader,
 * fontFamily and text stay null. Getters without a modifier are package-private, so only this
 * package can read those values.
 */
public class TextStyle {

    private Shader shader;
    private String fontFamily;
    private int textColor;
    private int strokeColor;
    private int strokeWidth;

    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;
    private int shadowColor;

    /**
     * The gradient coordinates are stored separately from shader. Setting one never updates the
     * other.
     */
    private int gradientStartY;
    private int gradientEndX;
    private int gradientEndY;

    /**
     * setText stores the builder reference itself, so later edits to that builder show through
     * getText.
     */
    private SpannableStringBuilder text;

    /**
     * Stored as given. No 0..255 range is enforced here.
     */
    private int alpha;

    private int letterSpacing;
    private int gradientStartX;

    public TextStyle() {
    }

    public void setGradientStartY(int gradientStartY) {
        this.gradientStartY = gradientStartY;
    }

    public void setGradientEndX(int gradientEndX) {
        this.gradientEndX = gradientEndX;
    }

    public void setGradientEndY(int gradientEndY) {
        this.gradientEndY = gradientEndY;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setGradientStartX(int gradientStartX) {
        this.gradientStartX = gradientStartX;
    }

    public void setText(SpannableStringBuilder spannableStringBuilder) {
        this.text = spannableStringBuilder;
    }

    public void setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
    }

    int getShadowColor() {
        return this.shadowColor;
    }

    int getShadowDx() {
        return this.shadowDx;
    }

    public int getTextColor() {
        return this.textColor;
    }

    int getGradientStartX() {
        return this.gradientStartX;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    String getFontFamily() {
        return this.fontFamily;
    }

    int getShadowRadius() {
        return this.shadowRadius;
    }

    Shader getShader() {
        return this.shader;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    public int getGradientEndY() {
        return this.gradientEndY;
    }

    int getGradientStartY() {
        return this.gradientStartY;
    }

    int getGradientEndX() {
        return this.gradientEndX;
    }

    SpannableStringBuilder getText() {
        return this.text;
    }

    int getShadowDy() {
        return this.shadowDy;
    }

    int getLetterSpacing() {
        return this.letterSpacing;
    }

    int getAlpha() {
        return this.alpha;
    }
}
