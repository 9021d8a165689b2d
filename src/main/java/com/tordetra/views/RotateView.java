package com.tordetra.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Crop editor: shows the image fitted inside the view (less the rectangle padding) and a crop
 * rectangle over it. The image is turned by degrees or by quarter turns, flipped, zoomed and
 * moved; the rectangle is resized by its corners, freely or at a fixed width/height ratio.
 * getCroppedBitmap returns what lies in the rectangle, at the image's own resolution.
 */
public class RotateView extends AppCompatImageView {

    public interface CropListener {
        void onCropStart();

        void onCropEnd();
    }

    public interface OperatedListener {
        void onOperated();
    }

    private static final float ZOOM_STEP = 1.2f;
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 8f;

    private final Matrix displayMatrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private int imageWidth, imageHeight;
    private int rectPadding;
    private RectF photoBounds;
    private float angle;
    private int quarterTurns;
    private boolean flipped;
    private float zoom = 1;
    private float translateX, translateY;
    /** Width / height of the crop rectangle; 0 leaves it free. */
    private float cropRatio;
    private int activeCorner = -1;
    private float lastX, lastY;
    private OperatedListener operatedListener;
    private CropListener cropListener;

    public RotateView(Context context) {
        this(context, null);
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAbout(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                notifyOperated();
                return true;
            }
        });
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void setRectPadding(int padding) {
        rectPadding = padding;
    }

    /**
     * The part of the image, in its own pixels, that the crop rectangle is fitted to.
     */
    public void setPhotoBounds(RectF bounds) {
        photoBounds = new RectF(bounds);
    }

    public void setOperatedListener(OperatedListener listener) {
        operatedListener = listener;
    }

    public void setCropListener(CropListener listener) {
        cropListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        setImageMatrix(displayMatrix);
        fitCropRect();
    }

    /**
     * The image is always shown through the matrix built from this view's rotation, flip, zoom
     * and position; the given matrix is set to it.
     */
    @Override
    public void setImageMatrix(Matrix matrix) {
        buildMatrix(matrix, zoom, translateX, translateY);
        if (matrix != displayMatrix) {
            displayMatrix.set(matrix);
        }
        super.setImageMatrix(matrix);
    }

    /**
     * Turns the image to the given degrees on top of its quarter turns; the matrix is set to the
     * result.
     */
    public void rotateImage(float degree, Matrix matrix) {
        angle = degree;
        setImageMatrix(matrix);
        notifyOperated();
    }

    public void refreshImage() {
        invalidate();
    }

    /**
     * Ends a turn: the image is enlarged about the rectangle's centre until the rectangle holds
     * only image.
     */
    public void finishRotate() {
        RectF photo = photoBounds();
        float[] centre = {cropRect.centerX(), cropRect.centerY()};
        Matrix inverse = new Matrix();
        displayMatrix.invert(inverse);
        inverse.mapPoints(centre);
        if (!photo.contains(centre[0], centre[1])) {
            return;
        }
        while (zoom * 1.02f <= MAX_ZOOM) {
            float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                    cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
            displayMatrix.invert(inverse);
            inverse.mapPoints(corners);
            boolean covered = true;
            for (int i = 0; i < corners.length; i += 2) {
                if (corners[i] < photo.left - 0.5f || corners[i] > photo.right + 0.5f
                        || corners[i + 1] < photo.top - 0.5f || corners[i + 1] > photo.bottom + 0.5f) {
                    covered = false;
                }
            }
            if (covered) {
                break;
            }
            zoomAbout(1.02f, cropRect.centerX(), cropRect.centerY());
        }
    }

    /**
     * Sets the rectangle's width / height ratio (0 = free) and fits the rectangle to the image
     * at that ratio.
     */
    public void setCropRatio(float ratio) {
        cropRatio = ratio;
        fitCropRect();
    }

    public void resetRotation() {
        angle = 0;
        quarterTurns = 0;
        flipped = false;
        setImageMatrix(displayMatrix);
    }

    public void resetCropRect() {
        fitCropRect();
    }

    public void resetPosition() {
        zoom = 1;
        translateX = 0;
        translateY = 0;
        setImageMatrix(displayMatrix);
    }

    /**
     * Mirrors the image left to right; the matrix is set to the result.
     */
    public void flipImage(Matrix matrix) {
        flipped = !flipped;
        setImageMatrix(matrix);
        notifyOperated();
    }

    public void rotate90() {
        quarterTurns = (quarterTurns + 1) % 4;
        setImageMatrix(displayMatrix);
        fitCropRect();
        notifyOperated();
    }

    public void zoomIn() {
        zoomAbout(ZOOM_STEP, cropRect.centerX(), cropRect.centerY());
        notifyOperated();
    }

    public void zoomOut() {
        zoomAbout(1 / ZOOM_STEP, cropRect.centerX(), cropRect.centerY());
        notifyOperated();
    }

    /**
     * What lies in the crop rectangle, at the image's resolution; outside the image it is
     * transparent.
     */
    public Bitmap getCroppedBitmap() {
        float scale = baseScale() * zoom;
        int width = Math.max(1, Math.round(cropRect.width() / scale));
        int height = Math.max(1, Math.round(cropRect.height() / scale));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix(displayMatrix);
        matrix.postTranslate(-cropRect.left, -cropRect.top);
        matrix.postScale(width / cropRect.width(), height / cropRect.height());
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private void notifyOperated() {
        if (operatedListener != null) {
            operatedListener.onOperated();
        }
    }

    private RectF photoBounds() {
        return photoBounds != null ? photoBounds : new RectF(0, 0, imageWidth, imageHeight);
    }

    /**
     * Scale that fits the quarter-turned image inside the view less the padding.
     */
    private float baseScale() {
        boolean sideways = quarterTurns % 2 == 1;
        float width = sideways ? imageHeight : imageWidth;
        float height = sideways ? imageWidth : imageHeight;
        return Math.min((getWidth() - 2f * rectPadding) / width, (getHeight() - 2f * rectPadding) / height);
    }

    private void buildMatrix(Matrix matrix, float zoom, float translateX, float translateY) {
        matrix.reset();
        if (getWidth() == 0 || imageWidth == 0 || imageHeight == 0) {
            return;
        }
        float scale = baseScale() * zoom;
        matrix.postTranslate(-imageWidth / 2f, -imageHeight / 2f);
        if (flipped) {
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(quarterTurns * 90 + angle);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f + translateX, getHeight() / 2f + translateY);
    }

    private void zoomAbout(float factor, float pivotX, float pivotY) {
        if (zoom * factor < MIN_ZOOM || zoom * factor > MAX_ZOOM) {
            return;
        }
        float centreX = getWidth() / 2f + translateX;
        float centreY = getHeight() / 2f + translateY;
        zoom *= factor;
        translateX = pivotX + (centreX - pivotX) * factor - getWidth() / 2f;
        translateY = pivotY + (centreY - pivotY) * factor - getHeight() / 2f;
        setImageMatrix(displayMatrix);
    }

    /**
     * The largest rectangle of the ratio (or the whole image when free) centred on the image at
     * its home position, within the padded view.
     */
    private void fitCropRect() {
        if (getWidth() == 0 || imageWidth == 0 || imageHeight == 0) {
            return;
        }
        Matrix home = new Matrix();
        buildMatrix(home, 1, 0, 0);
        RectF bounds = new RectF(photoBounds());
        home.mapRect(bounds);
        if (!bounds.intersect(rectPadding, rectPadding, getWidth() - rectPadding, getHeight() - rectPadding)) {
            return;
        }
        float width = bounds.width();
        float height = bounds.height();
        if (cropRatio > 0) {
            if (width / height > cropRatio) {
                width = height * cropRatio;
            } else {
                height = width / cropRatio;
            }
        }
        cropRect.set(bounds.centerX() - width / 2, bounds.centerY() - height / 2,
                bounds.centerX() + width / 2, bounds.centerY() + height / 2);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setImageMatrix(displayMatrix);
        fitCropRect();
    }

    /**
     * Corners are numbered left-top 0, right-top 1, right-bottom 2, left-bottom 3; -1 is none.
     */
    private int cornerAt(float x, float y) {
        float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= 2 * handleRadius) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The opposite corner stays put; the rectangle keeps inside the padded view, at least two
     * handles wide, and at its ratio when one is set.
     */
    private void moveCorner(float x, float y) {
        x = Math.max(rectPadding, Math.min(getWidth() - rectPadding, x));
        y = Math.max(rectPadding, Math.min(getHeight() - rectPadding, y));
        boolean left = activeCorner == 0 || activeCorner == 3;
        boolean top = activeCorner == 0 || activeCorner == 1;
        float fixedX = left ? cropRect.right : cropRect.left;
        float fixedY = top ? cropRect.bottom : cropRect.top;
        float width = Math.max(2 * handleRadius, left ? fixedX - x : x - fixedX);
        float height = Math.max(2 * handleRadius, top ? fixedY - y : y - fixedY);
        if (cropRatio > 0) {
            if (width / height > cropRatio) {
                width = height * cropRatio;
            } else {
                height = width / cropRatio;
            }
        }
        cropRect.set(left ? fixedX - width : fixedX, top ? fixedY - height : fixedY,
                left ? fixedX : fixedX + width, top ? fixedY : fixedY + height);
        invalidate();
    }

    /**
     * A corner drag resizes the rectangle; any other one-finger drag moves the image and two
     * fingers zoom it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeCorner = cornerAt(x, y);
                if (activeCorner >= 0 && cropListener != null) {
                    cropListener.onCropStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeCorner >= 0) {
                    moveCorner(x, y);
                } else if (!scaleDetector.isInProgress()) {
                    translateX += x - lastX;
                    translateY += y - lastY;
                    setImageMatrix(displayMatrix);
                }
                notifyOperated();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Goes on from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(remaining);
                y = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeCorner >= 0) {
                    activeCorner = -1;
                    if (cropListener != null) {
                        cropListener.onCropEnd();
                    }
                }
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), cropRect.top, dimPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimPaint);
        borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(cropRect, borderPaint);
        borderPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cropRect.left, cropRect.top, handleRadius / 2, borderPaint);
        canvas.drawCircle(cropRect.right, cropRect.top, handleRadius / 2, borderPaint);
        canvas.drawCircle(cropRect.right, cropRect.bottom, handleRadius / 2, borderPaint);
        canvas.drawCircle(cropRect.left, cropRect.bottom, handleRadius / 2, borderPaint);
    }

}
