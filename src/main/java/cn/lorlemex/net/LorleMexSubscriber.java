/*
 * Base RxJava subscriber for network calls that captures its own element type when constructed and
 * turns errors into toasts and typed callbacks. onNext hands each item to onSucceed. onError sorts
 * the failure into no-network, server or business cases and calls the matching hook. It may then
 * show a short toast, and it always ends in onFailed. The captured Type is exposed through getType
 * for code that parses into T.
 */
package cn.lorlemex.net;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * Subclass with a concrete T, e.g. new LorleMexSubscriber<User>(){}; the constructor reads T by
 * reflection and throws otherwise.
 */
public abstract class LorleMexSubscriber<T> extends Subscriber<T> {
    Type type;
    /**
     * When false, errors still reach every hook and onFailed; only the toast is suppressed.
     */
    protected boolean isShowErrUserMsg = true;//默认显示errUserMsg

    public LorleMexSubscriber() {
        type = getSuperclassTypeParameter(getClass());
    }

    public LorleMexSubscriber(boolean isShowErrUserMsg) {
        this.isShowErrUserMsg = isShowErrUserMsg;
        type = getSuperclassTypeParameter(getClass());
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Stays empty for any exception type not listed below, which skips the toast; a
        // RequestException with a null or empty message is also silent.
        String toastError = "";
        if (e instanceof UnknownHostException) {
            toastError = "无网络,检查网络状态";
            _errNoNet();
        } else if (e instanceof HttpException || e instanceof ConnectException) {
            toastError = "服务器异常,稍后重试";
            _errServer();
        }else if (e instanceof RequestException) {
            toastError = e.getMessage();
            onProjectFailed((RequestException)e);
        }
        if (isShowErrUserMsg && !TextUtils.isEmpty(toastError))
            Toast.makeText(NetClient.getContext(), toastError, Toast.LENGTH_SHORT).show();
        e.printStackTrace();
        onFailed(e);
    }

    @Override
    public void onNext(T t) {
        onSucceed(t);

    }

    /**
     * 服务器异常
     */
    public void _errServer() {
    }

    /**
     * 网络异常
     */
    public void _errNoNet() {
    }

    /**
     * 业务异常  内部异常
     */
    public void onProjectFailed(RequestException e) {
    }


    public abstract void onSucceed(T t);

    public abstract void onFailed(Throwable e);


    public Type getType() {
        return type;
    }

    private Type getSuperclassTypeParameter(Class<?> subclass) {
        // For new LorleMexSubscriber<User>(){} this is LorleMexSubscriber<User>; a raw subclass,
        // or one whose direct parent is a non-generic class, yields a plain Class and is rejected.
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // Only the first type argument is read, canonicalized into Gson's own Type form so nested
        // arguments such as List<User> are kept.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }
}
