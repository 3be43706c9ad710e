/*
 * Returns the voice recording directory under the app's external files area, creating it on
 * demand, with a trailing separator so a file name appends directly.
 */
package cn.lorlemex.xwatch.ui.voice;

import android.content.Context;

import java.io.File;

/**
 * 语音文件的存放位置。
 */
public class CommonUtil {

    /**
     * 录音文件所在目录，以 "/" 结尾，文件名直接拼在后面
     */
    public static String getSDUrl(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
