/*
 * Builds a fixed-size share image in memory: it checks free heap and may halve the canvas, draws a
 * header resource at the top, a footer resource at the bottom, a snapshot of a caller's View
 * scaled to fit and centred between them, then right-aligned text and date lines. The finished
 * canvas is JPEG-compressed and decoded back, and that decoded Bitmap is returned. Any failed step
 * (low memory, missing resource, null view, decode failure) returns null rather than throwing. The
 * static methods are a separate two-pass sampled decode of a resource that does not touch instance
 * state.
 */
package cn.lorlemex.xwatch.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;

import java.io.ByteArrayOutputStream;

public class ShareBitmapHelper {
    /**
     * Full-size canvas dimensions; with RGB_565 each pixel takes 2 bytes, so a full canvas is
     * 720*1280*2 = 1,843,200 bytes.
     */
    private int mWidth = 720;
    private int mHeight = 1280;
    private int mBackgroundColor = Color.parseColor("#F5F5F5");
    private Bitmap.Config mConfig = Bitmap.Config.RGB_565;

    /**
     * Text positions, margins and sizes are in full-size pixels and are divided by inScaleSize
     * when the canvas is halved.
     */
    private int mTextTop = 256;
    private int mDateTextMarginTop = 14;
    private int mTextMarginRight = 17;

    private float mTextSize = 27;
    private float mDateSize = 21;

    private int mTextColor = Color.WHITE;

    private boolean mIsWeiXin = false;

    /**
     * The flag only picks the JPEG quality at the end of createBitmap: 75 when true, 100
     * otherwise.
     */
    public ShareBitmapHelper(boolean isWeiXin) {
        mIsWeiXin = isWeiXin;
    }

    public Bitmap createBitmap(View middleView, String text, String date) {

        // The estimate is 1.5 times the raw canvas size (2,764,800 bytes); if it exceeds 90% of
        // free heap, a GC is requested and given 150 ms before the heap is measured again.
        long surplusMemory = getSurplusMemory();
        long shareBitmapSize = (long) ((mWidth * mHeight * 2) * 1.5);
        if (shareBitmapSize > surplusMemory * 0.9) {
            System.gc();
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        surplusMemory = getSurplusMemory();
        int inScaleSize = 1;
        // Example: with 3,000,000 bytes free, 2,764,800 > 2,400,000, scale = 2,764,800 / 2,700,000
        // ≈ 1.02, so inScaleSize becomes 2 and the canvas is 360x640; below about 1.38 MB free,
        // scale exceeds 2 and null is returned.
        if (shareBitmapSize > surplusMemory * 0.8) {
            float scale = shareBitmapSize / (surplusMemory * 0.9f);
            if (scale > 2) {
                return null;//超过2倍，内存溢出，暂时也没有更优的解决方案
            }
            if (scale > 1) {
                inScaleSize = 2;
            }
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(mWidth / inScaleSize, mHeight / inScaleSize, mConfig);
            if (bitmap == null) {
                return null;
            }
        } catch (Exception | OutOfMemoryError e) {
            System.gc();
            return null;
        }

        // Decoding the header and footer with the same sample size keeps them proportional to a
        // halved canvas.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inSampleSize = inScaleSize;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap topBitmap = null;
        try {
            topBitmap = BitmapFactory.decodeResource(
                    AppApplication.getInstance().getResources(),
                    R.drawable.icon_share_top, opts);
            if (topBitmap == null) {
                return topBitmap;
            }
        } catch (Exception | OutOfMemoryError e) {
            System.gc();
            return null;
        }

        int topBitmapHeight = topBitmap.getHeight();

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(mBackgroundColor);

        canvas.drawBitmap(topBitmap, 0, 0, paint);

        // Each layer is recycled as soon as it is drawn, since the canvas already holds its
        // pixels, so at most one source bitmap and the canvas are alive together.
        if (!topBitmap.isRecycled()) {
            topBitmap.recycle();
            topBitmap = null;
            System.gc();
        }

        Bitmap bottomBitmap = null;
        try {
            bottomBitmap = BitmapFactory.decodeResource(
                    AppApplication.getInstance().getResources(),
                    R.drawable.icon_share_bottom, opts);
            if (bottomBitmap == null) {
                return bottomBitmap;
            }
        } catch (Exception | OutOfMemoryError e) {
            System.gc();
            return null;
        }

        // The footer is anchored to the canvas bottom; the band from topBitmapHeight to
        // bottomBitmapTop is the space left for the view snapshot.
        int bottomBitmapTop = bitmap.getHeight() - bottomBitmap.getHeight();

        canvas.drawBitmap(bottomBitmap, 0, bottomBitmapTop, paint);

        if (!bottomBitmap.isRecycled()) {
            bottomBitmap.recycle();
            bottomBitmap = null;
            System.gc();
        }


        // A null view returns null even though header and footer are already drawn; the canvas
        // bitmap is not recycled here.
        if (middleView == null) {
            return null;
        } else {
            Bitmap bmp = null;
            try {
                bmp = convertViewToBitmap(middleView, middleView.getWidth(), middleView.getHeight());
                if (bmp == null) {
                    return null;
                }
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                return null;
            }
            // The smaller of the two ratios is used so the snapshot fits inside the band; e.g. a
            // 1080x1400 view into a 720-wide, 700-high band gives 0.667 and 0.5, so it is scaled
            // by 0.5 to 540x700.
            float scaleWidth = bitmap.getWidth();
            scaleWidth = (scaleWidth / bmp.getWidth());
            float scaleHeight = bottomBitmapTop - topBitmapHeight;
            scaleHeight = (scaleHeight / bmp.getHeight());
            if (scaleWidth <= scaleHeight) {
                bmp = scaleBitmapByMatrix(bmp, scaleWidth);
            } else {
                bmp = scaleBitmapByMatrix(bmp, scaleHeight);
            }

            int freeHeight = bottomBitmapTop - topBitmapHeight;
            // Centres the snapshot horizontally and inside the band; the added 0.5f rounds the
            // half-offset, e.g. (0.5 + 720 - 540) / 2 = 90.25.
            canvas.drawBitmap(bmp, (0.5f + bitmap.getWidth() - bmp.getWidth()) / 2f, topBitmapHeight + (0.5f + freeHeight - bmp.getHeight()) / 2f, paint);
            if (!bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
            System.gc();
        }


        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mTextColor);
        paint.setTextSize(mTextSize / inScaleSize);

        float textFontTotalHeight = mTextSize / inScaleSize;
        if (!TextUtils.isEmpty(text)) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            textFontTotalHeight = fontMetrics.bottom - fontMetrics.top;
            // Baseline = centre + offY puts the middle of the font's top-to-bottom box on
            // mTextTop, so the line is vertically centred there regardless of font metrics.
            float offY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            float newY = mTextTop / inScaleSize + offY;

            // Right-aligns the text by subtracting its measured width and the right margin from
            // the canvas width.
            canvas.drawText(text, bitmap.getWidth() - bounds.width()
                            - (0.5f + mTextMarginRight) / (inScaleSize),
                    newY, paint);
        }

        //date
        if (!TextUtils.isEmpty(date)) {
            paint.setTextSize(mDateSize / inScaleSize);
            Rect bounds = new Rect();
            paint.getTextBounds(date, 0, date.length(), bounds);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float offY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            // The date sits one text-line height (already scaled) plus mDateTextMarginTop below mTextTop.
            float newY = (mTextTop + mDateTextMarginTop) / inScaleSize + textFontTotalHeight + offY;
            canvas.drawText(date, bitmap.getWidth() - bounds.width()
                            - (0.5f + mTextMarginRight) / (inScaleSize),
                    newY, paint);
        }

        // The JPEG round trip needs more than twice the canvas byte count free (3,686,400 bytes at
        // full size); the canvas is recycled before decoding so only the JPEG bytes and the result
        // coexist.
        if (getSurplusMemory() > bitmap.getByteCount() * 2) {
            Bitmap resultBitmap = null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            if (mIsWeiXin) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }

            byte[] byteArray = outputStream.toByteArray();

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

            resultBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultBitmap;
        } else {
            return null;
        }

    }

    public Bitmap convertViewToBitmap(View view, int bitmapWidth, int bitmapHeight) {
        // Uses the sizes passed in; a zero width or height makes Bitmap.createBitmap throw, which
        // createBitmap catches and turns into null.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        return bitmap;
    }

    private long getSurplusMemory() {
        // Heap still available = room the heap may grow into (max - total) plus unused space
        // already allocated (free).
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        long totalMemory = (int) Runtime.getRuntime().totalMemory(); //allocated memory at this moment
        long freeMemory = (int) Runtime.getRuntime().freeMemory();   //already allocated memory which is not used currently
        return maxMemory - totalMemory + freeMemory;
    }

    /**
     * Scales both axes by the same factor; returns null instead of throwing on failure or
     * out-of-memory.
     */
    private Bitmap scaleBitmapByMatrix(Bitmap bitmap, float scale) {
        Bitmap result;
        try {
            Matrix matrix = new Matrix();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            matrix.setScale(scale, scale);
            result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            result = null;
        }
        return result;
    }


    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this pass only fills outWidth and outHeight without
        // allocating pixels, which calculateInSampleSize then reads.
        BitmapFactory.decodeResource(res, resId, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example: a 2000x1500 image for 400x300 halves to 1000x750; the loop doubles to 2 and
        // then 4, and stops because 250 < 400, so decoding yields 500x375, never smaller than
        // requested; images already within the request use 1.
        if (height > reqHeight || width > reqWidth) {
            // 实际宽高的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 取最大的2的幂作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            while (heightRatio / inSampleSize >= reqHeight && widthRatio / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
