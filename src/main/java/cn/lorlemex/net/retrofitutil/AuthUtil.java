package cn.lorlemex.net.retrofitutil;

import android.text.TextUtils;

public class AuthUtil {

    public static final String PosterKey = "POSTER_KEY";

    /**
     * 计算签名
     *
     * @param content 需要签名的字符串
     * @param key     secret key，为空时使用默认key
     * @return 签名的MD5十六进制串
     */
    public static String getPosterSign(String content, String key) {

        if (TextUtils.isEmpty(key))
            key = PosterKey;
        // A null or empty key makes the signed input content + ":" + "POSTER_KEY".
        return MD5.md5Hex(content + ":" + key);
    }




}
