/*
 * Plain holder for one text layer's settings: an int for each setting, the text, a typeface and a
 * reference to a ResizableTextLayout. Setters store values exactly as given with no range checks.
 * Unset ints read as 0 and unset text reads as null.
 */
package app.util;

import android.graphics.Typeface;

import com.tordetra.views.ResizableTextLayout;

@SuppressWarnings("unused")
public class TextStyle {
    public int getGravity() {
        return gravity;
    }

    private int gravity;
    private int rotationX;
    /**
     * Held by reference; this holder neither owns nor releases the view.
     */
    private ResizableTextLayout posterView;
    private int typefaceStyle;
    private int rotation;
    private int rotationY;
    private int lineSpacing;
    private int letterSpacing;
    private String text;
    private Typeface typeface;
    /**
     * No unit is attached; the number is stored exactly as passed to setTextSize.
     */
    private int textSize;

    public ResizableTextLayout getPosterView() {
        return posterView;
    }

    public int getTextSize() {
        return textSize;
    }
    public int getTypefaceStyle() {
        return typefaceStyle;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotationY() {
        return rotationY;
    }

    public int getRotationX() {
        return rotationX;
    }

    public String getText() {
        return text;
    }

    public Typeface getTypeface() {
        // A null or unset typeface reads as Typeface.DEFAULT, so callers always get a non-null
        // value.
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setPosterView(ResizableTextLayout posterView) {
        this.posterView = posterView;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTypefaceStyle(int typefaceStyle) {
        this.typefaceStyle = typefaceStyle;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setRotationY(int rotationY) {
        this.rotationY = rotationY;
    }

    public void setRotationX(int rotationX) {
        this.rotationX = rotationX;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Null is accepted here, because getTypeface substitutes the default when reading.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
