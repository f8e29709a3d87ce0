/*
 * Lets the user crop one picture. onCreate decodes the intent's Uri into a size-bounded, upright
 * bitmap, shows it in a zoomable view and lays a fixed-ratio frame over it. On confirm, cult()
 * maps that frame back into bitmap pixels through the inverse of the image view's matrix, cuts out
 * the region, masks it to an oval when isCircle is set, writes it to a temp file and returns the
 * file's Uri. Any failure closes the screen without RESULT_OK.
 */
package com.torveria.lzclib.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.torveria.lzclib.R;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.View.BigImgImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 裁剪图片：图片可缩放移动，按固定比例（高/宽）的框裁出，成功时以 data 返回裁好图片的 Uri
 */
public class PicCultActivity extends Activity {
    /**
     * Upper bound in pixels for each side of the decoded bitmap; decode() doubles the sample size
     * until both sides fit.
     */
    private static final int MAX_SIDE = 2560;
    private BigImgImageView imageView;
    private CultFrameView frameView;
    private Bitmap bitmap;
    private boolean isCircle;

    public static void startCultPic(Activity activity, Uri uri, float ratio, boolean isCircle) {
        Intent intent = new Intent(activity, PicCultActivity.class);
        intent.setData(uri);
        intent.putExtra("ratio", ratio);
        intent.putExtra("isCircle", isCircle);
        // The caller sees request code 1320 in onActivityResult; ratio is the frame's height
        // divided by its width.
        activity.startActivityForResult(intent, 1320);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_cult);
        isCircle = getIntent().getBooleanExtra("isCircle", false);
        bitmap = decode(getIntent().getData());
        if (bitmap == null) {
            // 没有返回数据，调用方按裁剪失败处理
            finish();
            return;
        }
        imageView = findViewById(R.id.pic_cult_img);
        imageView.setImageBitmap(bitmap);
        frameView = new CultFrameView(this, bitmap.getWidth(), bitmap.getHeight(), getIntent().getFloatExtra("ratio", 1), isCircle);
        ((FrameLayout) findViewById(R.id.pic_cult_content)).addView(frameView);
        findViewById(R.id.pic_cult_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.pic_cult_sure).setOnClickListener(v -> cult());
    }

    /**
     * 按采样率解码到不超过 MAX_SIDE，并按原图的旋转角度转正
     */
    private Bitmap decode(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // This first pass reads only the image's dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // For example, a 6000x4000 image: 6000/2 = 3000 is still over 2560, so the loop stops
            // at a sample size of 4, giving about 1500x1000.
            while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap result;
            // The stream is opened again because the first pass has already read it.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                result = BitmapFactory.decodeStream(in, null, options);
            }
            File file = FileUntil.UriToFile(uri, this);
            // The rotation is read from the file behind the Uri; when no file is found, the bitmap
            // is used as decoded.
            int degree = file == null ? 0 : FileUntil.readPictureDegree(file.getPath());
            if (result != null && degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // The rotated copy replaces the decoded bitmap, and the filter flag smooths the
                // rotated pixels.
                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void cult() {
        Matrix inverse = new Matrix();
        // The image matrix maps bitmap pixels to view pixels, so its inverse maps the on-screen
        // frame into the bitmap. For example, with scale 0.5 and offset 100,0, a frame from x 150
        // to x 350 becomes bitmap x 100 to x 500.
        imageView.getImageMatrix().invert(inverse);
        RectF src = new RectF(frameView.frame);
        inverse.mapRect(src);
        Rect rect = new Rect();
        src.round(rect);
        // The rect is clipped to the bitmap when the image was moved so that the frame reaches
        // past it. If the two do not overlap at all, nothing is cut and the screen closes without
        // a result.
        if (rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            Bitmap out = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            if (isCircle) {
                // The oval is drawn first, then SRC_IN keeps the picture only where the oval is,
                // leaving the corners transparent; PNG is used for circles because JPEG holds no
                // alpha.
                Bitmap circle = Bitmap.createBitmap(out.getWidth(), out.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(circle);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas.drawOval(new RectF(0, 0, out.getWidth(), out.getHeight()), paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(out, 0, 0, paint);
                out = circle;
            }
            File file = FileUntil.createTempFile("cult_img" + System.currentTimeMillis() + (isCircle ? ".png" : ".jpg"), true);
            if (file != null) {
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    out.compress(isCircle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outputStream);
                    // The result is set only after compress returns without throwing; a failed
                    // write falls through to finish() with no RESULT_OK.
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        finish();
    }

    /**
     * 裁剪框：按图片初始显示区域取最大的该比例的框并居中，框外变暗
     */
    private static class CultFrameView extends View {
        private RectF frame = new RectF();
        private int imgWidth, imgHeight;
        private float ratio;
        private boolean isCircle;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path path = new Path();

        CultFrameView(Context context, int imgWidth, int imgHeight, float ratio, boolean isCircle) {
            super(context);
            this.imgWidth = imgWidth;
            this.imgHeight = imgHeight;
            this.ratio = ratio;
            this.isCircle = isCircle;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // 与 BigImgImageView 初始的居中完整显示一致
            float scale = Math.min((float) w / imgWidth, (float) h / imgHeight);
            float showWidth = imgWidth * scale, showHeight = imgHeight * scale;
            // The frame starts at the full shown width with height = width * ratio and fits to the
            // height instead when that is too tall. For example, shown at 1000x600 with ratio 1, a
            // height of 1000 exceeds 600, so the frame becomes 600x600, centred.
            float frameWidth = showWidth, frameHeight = showWidth * ratio;
            if (frameHeight > showHeight) {
                frameHeight = showHeight;
                frameWidth = showHeight / ratio;
            }
            frame.set((w - frameWidth) / 2, (h - frameHeight) / 2, (w + frameWidth) / 2, (h + frameHeight) / 2);
            path.reset();
            // With EVEN_ODD, the area covered by both the view rectangle and the frame becomes a
            // hole, so only the outside of the frame is dimmed.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, w, h, Path.Direction.CW);
            if (isCircle) {
                path.addOval(frame, Path.Direction.CW);
            } else {
                path.addRect(frame, Path.Direction.CW);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setStyle(Paint.Style.FILL);
            // Semi-transparent black dims everything outside the frame, and a 2-pixel white
            // outline then marks its edge.
            paint.setColor(0x99000000);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            if (isCircle) {
                canvas.drawOval(frame, paint);
            } else {
                canvas.drawRect(frame, paint);
            }
        }
    }
}
