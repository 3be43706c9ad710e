/*
 * Unchecked exception for replies that arrived but carry an unwanted result; the one-argument form
 * leaves errCode empty, and errMessage mirrors getMessage.
 */
package cn.lorlemex.net;

/**
 * description：请求异常 请求的结果是正常返回的，但是结果不是我们期望的
 */
public class RequestException extends RuntimeException {
    public String errCode;
    public String errMessage;

    public RequestException(String message) {
        this("", message);
    }

    public RequestException(String errCode, String message) {
        super(message);
        this.errCode = errCode;
        this.errMessage = message;
    }
}
