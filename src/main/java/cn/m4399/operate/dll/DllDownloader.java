/*
 * Runnable that brings the apk described by a DllSourceInfo to its local path and reports the
 * outcome through the listener. If the file already matches the expected md5, it reports success
 * without using the network. Otherwise a HEAD request stores Content-Length in contentLength. A
 * ranged GET then starts at the current file length, and the finished file is checked against the
 * md5 again. Failures report code 3, and only an exception during the GET deletes the local file.
 */
package cn.m4399.operate.dll;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Headers;
import cn.m4399.operate.support.persist.SdkFileIO;
import cn.m4399.operate.support.persist.SdkIO;
import cn.m4399.operate.support.security.Sign;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * File downloader.
 */
class DllDownloader implements Runnable {
    /**
     * Both timeouts are 30 seconds. The read timeout is set only on the GET, so the HEAD request
     * uses only the connect timeout.
     */
    private static final int CONNECT_TIMEOUT_MS = 30 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;
    private static final int BUFFER_SIZE = 1024 * 16;

    /**
     * Success code. Every failure below uses the literal 3.
     */
    private static final int OK_CODE = 0;

    /**
     * Written by fetchContentLength before run reads it. A value of 0 aborts the download.
     */
    private long contentLength = 0;
    private final AlListener<Void> listener;
    private final DllSource.DllSourceInfo downloadInfo;

    public DllDownloader(DllSource.DllSourceInfo info, AlListener<Void> listener) {
        this.downloadInfo = info;
        this.listener = listener;
    }

    /**
     * The hostname verifier only delegates to the default one. Redirects are not followed, so a
     * 3xx reply to the HEAD counts as failure because only 200 is accepted.
     */
    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection;
        URL target = new URL(url);
        if (target.getProtocol().equalsIgnoreCase("HTTPS")) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) target.openConnection();
            httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            connection = httpsConnection;
        } else {
            connection = (HttpURLConnection) target.openConnection();
        }

        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Accept-Encoding", "");
        connection.setRequestProperty("User-Agent", Headers.userAgent());
        connection.setInstanceFollowRedirects(false);

        return connection;
    }

    /**
     * Only a 200 reply counts. A missing Content-Length header makes parseLong throw, and the
     * catch turns that into false.
     */
    private boolean fetchContentLength(String path) {
        boolean isSuccess = false;

        try {
            HttpURLConnection conn = openConnection(path);
            conn.setRequestMethod("HEAD");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                contentLength = Long.parseLong(conn.getHeaderField("Content-Length"));
                isSuccess = true;
            }
            conn.disconnect();
        } catch (Exception e) {
            DLL.log.e("Get file content length failed: {0}, {1}", path, e.getMessage());
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    public void run() {
        FileOutputStream fos = null;
        InputStream is = null;

        String url = downloadInfo.url;
        String destFile = downloadInfo.getImplApkPath();
        String srcFileMd5 = downloadInfo.artMd5;
        long seekpos = 0;
        File f = new File(destFile);
        // Three cases: no file, so an empty one is created and the download starts at 0. A file
        // with the wrong md5 resumes from its length; for example, 40000 bytes gives "Range:
        // bytes=40000-…". A matching file finishes immediately.
        if (!f.exists()) {
            SdkFileIO.touchIfNeed(destFile);
        } else if (!Sign.equalMd5(destFile, srcFileMd5)) {
            seekpos = f.length();
        } else {
            listener.onFinished(new AlResult<>(OK_CODE, true, "check downloaded apk success and apply it"));
            return;
        }

        boolean isSuccess = fetchContentLength(url);
        DLL.log.v("+++++++++: {0}, {1}, {2}, {3}", f, seekpos, url, contentLength);

        // An unknown or zero length is treated as a header failure, before any GET is sent.
        if (!isSuccess || contentLength == 0) {
            listener.onFinished(
                    new AlResult<>(3, false, "get header of external dll failed"));
            return;
        }

        try {
            HttpURLConnection conn = openConnection(url);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Range", "bytes=" + seekpos + "-" + contentLength);
            is = conn.getInputStream();

            // A server that ignores the range answers 200 with the whole file, which replaces the part.
            fos = new FileOutputStream(f, conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            final AlResult result;
            // The md5 is computed over the whole file, resumed part included. On a mismatch the
            // file is kept, not deleted.
            if (Sign.equalMd5(destFile, srcFileMd5)) {
                result = new AlResult<>(OK_CODE, true, "download and check md5 of external dll success");
            } else {
                result = new AlResult<>(3, false, "check md5 of external dll failed");
            }
            listener.onFinished(result);
        } catch (Exception e) {
            // f.delete() runs as a log argument, so the file is removed on every exception, and
            // the log shows whether the deletion succeeded.
            DLL.log.e("Download file failed: {0}, {1}, rm local file {2}", url, e.getMessage(), f.delete());
            e.printStackTrace();

            listener.onFinished(
                    new AlResult<>(3, false, e.getMessage()));
        } finally {
            // Runs on every path out of the try, including failure, so the stream opened by the
            // GET is closed.
            SdkIO.close(is);
            SdkIO.close(fos);
        }
    }
}
