/*
 * Converts and reshapes bitmaps for the app: it encodes a bitmap as JPEG, or a file's raw bytes,
 * as Base64 text for upload, decodes resources through the application context, and builds scaled,
 * rotated or circular copies. The methods share no state and can be called in any order.
 */
package cn.lorlemex.xwatch.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Base64;

import cn.lorlemex.xwatch.AppApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * 压缩成 JPEG 后的 Base64 文本, 上传头像用 (Sys.addImage 的 image)
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100 trades a little detail for size, and the whole JPEG is held in memory
        // before it is encoded.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Base64.DEFAULT breaks the text into lines of 76 characters, so the receiver must accept
        // embedded newlines.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 文件内容的 Base64 文本, 上传语音用; 读取失败返回 null
     */
    public static String encodeBase64File(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1, so the whole file ends up in memory
            // and the heap is its only size limit.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure, including a missing file, yields null rather than a partial
            // string.
            return null;
        } finally {
            // in stays null when the FileInputStream constructor throws, so only a stream that was
            // opened gets closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap getBitmapFromResource(int resId) {
        return BitmapFactory.decodeResource(AppApplication.getInstance().getResources(), resId);
    }

    /**
     * 缩放到 newWidth × newHeight (不保持宽高比)
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, float newWidth, float newHeight) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The scale factors are worked out per axis, e.g. 200×100 to 100×100 gives 0.5
        // horizontally and 1.0 vertically, so the image is stretched.
        matrix.postScale(newWidth / bitmap.getWidth(), newHeight / bitmap.getHeight());
        // The last argument turns on filtering, which smooths the scaled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 绕中心旋转 degrees 度, 结果的宽高为旋转后的外接矩形
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 turns a 200×100 bitmap into 100×200, while other angles give a bounding
        // box wider than either side.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 裁成直径为 size 的圆形图片, 从 source 的左上角开始取
     */
    public static Bitmap createCircleImage(Bitmap source, int size) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // The opaque circle drawn first is the mask: SRC_IN, set afterwards, keeps source pixels
        // only where this circle already has alpha, so these two steps must stay in this order.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (source != null) {
            // Drawn at 0,0 without scaling, so a source bigger than size is cut to its top-left
            // square, and a smaller one leaves the rest of the circle in the paint's default
            // black; a null source returns that plain black circle.
            canvas.drawBitmap(source, 0, 0, paint);
        }
        return target;
    }
}
