/*
 * Geometry helpers for pinch-zoom and panning of an image. The drawable's intrinsic bounds are
 * mapped through a Matrix to get its on-screen rectangle and center, and the distance of that
 * center from the view's center. getCenterDistance builds on getMatrixCenter, which builds on
 * getMatrixMapRect. The touch helpers read the first two pointers of a MotionEvent.
 */
package com.torveria.lzclib.Untils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

public class BigImgViewUtils {
    private ImageView imageView;
    public BigImgViewUtils(ImageView imageView) {
        this.imageView = imageView;
    }

    public RectF getMatrixMapRect(Matrix matrix) {
        RectF rect = new RectF();
        // Left and top stay 0, so the whole drawable is mapped; a 100x50 drawable scaled by 2 maps
        // to 200x100.
        rect.right = imageView.getDrawable().getIntrinsicWidth();
        rect.bottom = imageView.getDrawable().getIntrinsicHeight();
        matrix.mapRect(rect);
        return rect;
    }

    public PointF getMatrixCenter(Matrix matrix) {
        PointF pointF = new PointF();
        RectF rect = getMatrixMapRect(matrix);

        float pointX = (rect.right + rect.left) / 2;
        float pointY = (rect.bottom + rect.top) / 2;
        pointF.set(pointX, pointY);
        return pointF;
    }

    public float getCenterDistance(Matrix matrix) {
        PointF pointF = getMatrixCenter(matrix);
        float screenCenterX = imageView.getWidth() / 2;
        float screenCenterY = imageView.getHeight() / 2;

        // Euclidean distance: a center offset by (30,40) from the view center gives 50.
        return (float) Math.sqrt(Math.pow(pointF.x - screenCenterX, 2) + Math.pow(pointF.y - screenCenterY, 2));
    }

    /**
     * 返回触摸事件两点间的直线距离
     */
    public float distance(MotionEvent event){
        float result;
        // With fewer than two pointers, index 1 throws, so the result falls back to 0.
        try{
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            result = (float) Math.sqrt(x * x + y * y);
        } catch (Exception e){
            e.printStackTrace();
            result = 0f;
        }
        return result;
    }

    /**
     * 返回触摸事件两点的中点
     */
    public PointF mid(MotionEvent event){
        PointF pointF;
        try{
            float sumX = (event.getX(1) + event.getX(0));
            float sumY = (event.getY(1) + event.getY(0));
            pointF = new PointF(sumX / 2, sumY / 2);
        } catch (Exception e){
            e.printStackTrace();
            // On failure the view's center is used as the midpoint.
            pointF = new PointF(imageView.getWidth() / 2, imageView.getHeight() / 2);
        }
        return pointF;
    }
}
