/*
 * Supplies a reusable Rx transformer, applied with compose, that subscribes on the io scheduler
 * and delivers results on the Android main thread.
 */
package cn.lorlemex.net.retrofitutil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 线程切换：在 io 线程请求，在主线程回调
 */
public class SchedulersCompat {

    public static <T> Observable.Transformer<T, T> applyIoSchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn moves the upstream work, such as the network call, onto io;
                // observeOn moves only the downstream callbacks to the main thread.
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
