/*
 * Starts a Picasso image request using the context NetClient holds, so callers need no Context of
 * their own and only configure the returned RequestCreator.
 */
package cn.lorlemex.picasso;

import cn.lorlemex.net.NetClient;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 图片加载：基于 Picasso，使用网络层的全局 context
 */
public class PicassoHelper {

    public static RequestCreator load(String path) {
        return Picasso.with(NetClient.getContext()).load(path);
    }
}
