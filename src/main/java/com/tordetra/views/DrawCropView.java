package com.tordetra.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted and centred in the view, and lets the user trace a free-hand outline over
 * it. When the finger lifts, the outline is closed and the crop listener gets the cut-out: a
 * bitmap of the source's size holding the pixels inside the outline, transparent outside.
 */
public class DrawCropView extends View {

    public interface OnCropListener {
        void onCrop(Bitmap cropped);
    }

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    /** The traced outline in view coordinates, for drawing. */
    private final Path viewPath = new Path();
    /** The same outline in bitmap coordinates, for cutting. */
    private final Path bitmapPath = new Path();
    private Bitmap bitmap;
    private OnCropListener cropListener;

    public DrawCropView(Context context) {
        this(context, null);
    }

    public DrawCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        viewPath.reset();
        bitmapPath.reset();
        updateMatrix();
        invalidate();
    }

    public void setOnCropListener(OnCropListener listener) {
        this.cropListener = listener;
    }

    private void updateMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        imageMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        }
        canvas.drawPath(viewPath, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float[] point = {x, y};
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                viewPath.reset();
                bitmapPath.reset();
                viewPath.moveTo(x, y);
                bitmapPath.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                viewPath.lineTo(x, y);
                bitmapPath.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                viewPath.lineTo(x, y);
                bitmapPath.lineTo(point[0], point[1]);
                viewPath.close();
                bitmapPath.close();
                if (cropListener != null) {
                    cropListener.onCrop(cutOut());
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Fills the outline, then keeps the source pixels only where the fill is.
     */
    private Bitmap cutOut() {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(bitmapPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

}
