/*
 * Unchecked exception that carries a message; RetrofitUtils.post throws it when a reply reports
 * failure.
 */
package cn.lorlemex.xwatch.netapi.exception;

public class RequestException extends RuntimeException {
    public RequestException(String msg) {
        super(msg);
    }
}
