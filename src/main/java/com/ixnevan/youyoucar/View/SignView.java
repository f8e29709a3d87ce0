/*
 * Signature pad in which touch events append to one shared Path and a background thread repeatedly
 * clears a transparent surface and redraws that path. The thread is created in surfaceCreated and
 * loops until its volatile flag is cleared by surfaceDestroyed or stopThread. The UI thread, the
 * draw thread, reset and getBitmapSign all use the path under a lock on SignView.class.
 * getBitmapSign renders the same path in black on white into a bitmap sized to the view.
 */
package com.ixnevan.youyoucar.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torveria.lzclib.Data.ScreenData;

public class SignView extends SurfaceView implements SurfaceHolder.Callback {
    private Path path;
    private Context context;
    private DrawThread drawThread;

    public SignView(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    private void initView() {
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // The surface sits above the window and is transparent, so only the strokes cover what
        // lies beneath.
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        path = new Path();
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    public SignView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to whole pixels before being added to the path.
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The path is changed under the lock that the draw thread and reset() take to use it.
        synchronized (SignView.class) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down event starts a new stroke without clearing earlier ones, so strokes
                    // accumulate until reset.
                    path.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    break;
            }
        }
        if(drawThread!=null){
            // Re-points the thread at the current path, so a path swapped in through setPath is
            // picked up on the next touch.
            drawThread.drawPath=path;
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each created surface gets its own draw thread.
        drawThread=new DrawThread(holder);
        drawThread.canRun=true;
        drawThread.drawPath=path;
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("lzc","surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("lzc","surfaceDestroyed");
        drawThread.canRun=false;
    }

    public  void reset() {
        synchronized (SignView.class) {
            // Clears the strokes in place, so the draw thread, which holds the same Path object,
            // shows an empty pad on its next frame.
            path.reset();
        }
    }

    public  Bitmap getBitmapSign() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(7 * ScreenData.density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new CornerPathEffect(20));

        // The view must be laid out first, since Bitmap.createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        synchronized (SignView.class) {
            canvas.drawPath(path,paint);
        }

        return bitmap;
    }
    public  Path getPath() {
        return path;
    }

    public  void setPath(Path path) {
        this.path=path;
    }

    public  void stopThread() {
        if (drawThread != null) {
            drawThread.canRun = false;
        }
    }

    private class  DrawThread extends Thread {
        /**
         * Volatile, so a flag cleared on the UI thread is seen by the loop without further
         * locking.
         */
        private volatile boolean canRun;
        private SurfaceHolder holder;
        private Paint paint;
        private Paint clearPaint;
        private Path drawPath;

        public DrawThread(SurfaceHolder holder) {
            this.holder = holder;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(7 * ScreenData.density);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new CornerPathEffect(20));
        }

        @Override
        public void run() {
            while (canRun){
                try {
                    synchronized (holder){
                        Canvas canvas = holder.lockCanvas();
                        // A null canvas, for example when the surface is not ready, makes the loop
                        // retry at once without the 20 ms pause.
                        if(canvas==null) continue;
                    // clear the previous frame before redrawing the path
                    clearPaint = new Paint();
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    canvas.drawPaint(clearPaint);
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    paint.setColor(Color.BLACK);
                    synchronized (SignView.class) {
                        canvas.drawPath(drawPath, paint);
                    }
                    holder.unlockCanvasAndPost(canvas);
                    // The 20 ms pause caps redraws at about 50 per second.
                    sleep(20);}
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
