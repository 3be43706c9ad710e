/*
 * Callback for download progress: bytes read so far, total length, and whether finished.
 */
package cn.lorlemex.net.download;

public interface DownloadProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
