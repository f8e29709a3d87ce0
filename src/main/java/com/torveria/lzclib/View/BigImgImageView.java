/*
 * Shows a drawable through an image matrix that a pinch scales and a one-finger drag moves.
 * fitBase rebuilds baseMatrix, which fits the image inside the view and centres it, whenever the
 * drawable or the view size changes, and resets matrix to it. Each gesture copies matrix into
 * savedMatrix at its start and rebuilds from that copy on every move, so each frame is relative to
 * the gesture start. The zoom is capped at MAX_SCALE times the base scale. On release, a zoom
 * below the base animates back through backImageAnim; otherwise keepInView clamps the position.
 */
package com.torveria.lzclib.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.torveria.lzclib.Untils.BigImgViewUtils;

/**
 * 可双指缩放、放大后可拖动的大图。初始按居中完整显示（基准矩阵），缩小到基准以下松手即恢复。
 */
public class BigImgImageView extends ImageView {
    private static final float MAX_SCALE = 4f;      //相对基准的最大放大倍数
    /**
     * Gesture state: set on a finger going down and reset to NONE on any finger up or on cancel.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    /**
     * baseMatrix is the fit-and-centre matrix, matrix is what is shown, and savedMatrix is the
     * copy taken when a gesture starts.
     */
    private Matrix baseMatrix = new Matrix();
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private BigImgViewUtils utils = new BigImgViewUtils(this);
    private boolean isAnim = true;
    private int mode = NONE;
    /**
     * start is the first finger's down point, mid the pinch pivot, and startDistance the finger
     * spacing when the second finger lands.
     */
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float startDistance;

    public BigImgImageView(Context context) {
        this(context, null);
    }

    public BigImgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitBase();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBase();
    }

    private void fitBase() {
        Drawable drawable = getDrawable();
        // baseMatrix can be null if setImageDrawable is called from the superclass constructor,
        // before this class's field initialisers have run; an unmeasured view or a drawable
        // without an intrinsic size also leaves the matrix as it is.
        if (baseMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        // Example: a 2000x1000 drawable in a 1080x1920 view gives scale min(0.54, 1.92) = 0.54, so
        // 1080x540, moved down by (1920 - 540) / 2 = 690.
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        matrix.set(baseMatrix);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = utils.distance(event);
                // Spacings of 10 px or less are ignored, since dividing by such a small
                // startDistance would make the scale jump.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    mid = utils.mid(event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM) {
                    // Applied to the saved copy and not to matrix, so repeated moves do not
                    // compound.
                    float scale = utils.distance(event) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                    // Example: base 0.54 gives a cap of 2.16; a pinch to 2.7 gives over = 1.25,
                    // and scaling by 0.8 around the same pivot brings it back to 2.16.
                    float over = scaleOf(matrix) / (scaleOf(baseMatrix) * MAX_SCALE);
                    if (over > 1) {
                        matrix.postScale(1 / over, 1 / over, mid.x, mid.y);
                    }
                    setImageMatrix(matrix);
                } else if (mode == DRAG && scaleOf(matrix) > scaleOf(baseMatrix)) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    keepInView();
                    setImageMatrix(matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == ZOOM) {
                    // Any finger lifting ends the gesture; the remaining finger does nothing until
                    // the next ACTION_DOWN.
                    if (scaleOf(matrix) < scaleOf(baseMatrix)) {
                        backImageAnim();
                    } else {
                        keepInView();
                        setImageMatrix(matrix);
                    }
                }
                mode = NONE;
                break;
        }
        // 放大或缩放中时不让 ViewPager 抢走手势
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(mode == ZOOM || !matrix.equals(baseMatrix));
        }
        // The event is consumed, so the rest of the touch sequence keeps coming here.
        return true;
    }

    /**
     * 比视图大的方向不留空白，比视图小的方向居中
     */
    private void keepInView() {
        RectF rect = utils.getMatrixMapRect(matrix);
        float dx = 0, dy = 0;
        // Example: a 2160-wide image with left at 100 in a 1080-wide view gets dx = -100; an
        // 800-wide image is centred with dx = 140 - left.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    /**
     * Only uniform scales are ever applied and there is no rotation, so the x scale stands for the
     * zoom.
     */
    private static float scaleOf(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * 图片不在基准位置时恢复到基准（按 setAnim 的设置决定是否动画）
     *
     * @return true 表示进行了恢复，调用方不用再处理返回
     */
    public boolean backImageAnim() {
        if (getDrawable() == null || matrix.equals(baseMatrix)) {
            return false;
        }
        if (!isAnim) {
            matrix.set(baseMatrix);
            setImageMatrix(matrix);
            return true;
        }
        // All nine values are interpolated linearly over 250 ms; the last frame sets baseMatrix
        // exactly, so no rounding is left.
        final float[] from = new float[9], to = new float[9], now = new float[9];
        matrix.getValues(from);
        baseMatrix.getValues(to);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(250);
        animator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            if (f >= 1) {
                matrix.set(baseMatrix);
            } else {
                for (int i = 0; i < 9; i++) {
                    now[i] = from[i] + (to[i] - from[i]) * f;
                }
                matrix.setValues(now);
            }
            setImageMatrix(matrix);
        });
        animator.start();
        return true;
    }

    /**
     * Affects only later calls of backImageAnim.
     */
    public void setAnim(boolean anim) {
        isAnim = anim;
    }
}
