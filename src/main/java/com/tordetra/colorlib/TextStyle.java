/*
 * Carries one set of text styling values (colors, stroke, shadow, padding, corner radius, styled
 * text, shader and pattern name) with nothing derived or checked. Each field has a public void
 * setter and a getter that reads back exactly what was set, and the calls can come in any order.
 */
package com.tordetra.colorlib;

import android.graphics.Shader;
import android.text.SpannableStringBuilder;

/**
 * Plain holder for text styling values with no validation. Unset ints stay 0, and shader,
 * patternType and text stay null. Getters without a modifier are package-private, so only this
 * package can read those values.
 */
public class TextStyle {

    /**
     * Kept by reference, and a null passed to setShader is stored as null.
     */
    private Shader shader;
    private String patternType;
    private int paddingX;
    private int paddingY;
    /**
     * Colors are Android color ints, so an unset color reads 0, which is fully transparent black.
     */
    private int shadowColor;

    private int operation;
    private int imageIndex;
    private int strokeColor;
    private int cornerRadius;

    /**
     * Shadow offsets and radius have no range, so negative values are kept as given.
     */
    private int shadowDx;
    private int shadowDy;
    private int shadowRadius;

    /**
     * The builder is mutable and stored by reference, so edits the caller makes after setText show
     * up through getText.
     */
    private SpannableStringBuilder text;

    private int textColor;

    private int strokeWidth;
    private int bgColor;

    /**
     * No defaults are assigned, so every getter returns 0 or null until its setter runs.
     */
    public TextStyle() {
    }

    public void setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
    }

    public void setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setPaddingX(int paddingX) {
        this.paddingX = paddingX;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setPatternType(String patternType) {
        this.patternType = patternType;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setPaddingY(int paddingY) {
        this.paddingY = paddingY;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setText(SpannableStringBuilder spannableStringBuilder) {
        this.text = spannableStringBuilder;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    int getCornerRadius() {
        return this.cornerRadius;
    }

    int getImageIndex() {
        return this.imageIndex;
    }

    /**
     * Of the getters, only the two padding ones and the shadow color and radius ones are public.
     * The rest can only be read from com.tordetra.colorlib.
     */
    public int getPaddingX() {
        return this.paddingX;
    }

    int getBgColor() {
        return this.bgColor;
    }

    public int getPaddingY() {
        return this.paddingY;
    }

    String getPatternType() {
        return this.patternType;
    }

    int getOperation() {
        return this.operation;
    }

    Shader getShader() {
        return this.shader;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public int getShadowRadius() {
        return this.shadowRadius;
    }

    int getShadowDx() {
        return this.shadowDx;
    }

    int getShadowDy() {
        return this.shadowDy;
    }

    SpannableStringBuilder getText() {
        return this.text;
    }

    int getStrokeColor() {
        return this.strokeColor;
    }

    int getStrokeWidth() {
        return this.strokeWidth;
    }

    int getTextColor() {
        return this.textColor;
    }
}
