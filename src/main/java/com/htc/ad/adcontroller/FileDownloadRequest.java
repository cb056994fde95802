package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file and always reports the outcome through the listener.
 */
class FileDownloadRequest {
    private static final String logTag = "htcAD.FileDownloadRequest";
    private final String url;
    private final String filePath;
    private final FileDownloadListener listener;
    private final int requestId;

    /**
     * Instantiates a new file download request.
     *
     * @param requestUrl the request url
     */
    public FileDownloadRequest(final String requestUrl, final String requestFilePath,
                               final int requestId, final FileDownloadListener listener) {
        this.url = requestUrl;
        this.filePath = requestFilePath;
        this.listener = listener;
        this.requestId = requestId;
    }

    /**
     * Send.
     */
    void download() {
        Logger.getInstance().d(logTag, "send() " + url + ", " + filePath);
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        boolean result = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
            File target = new File(filePath);
            // An existing file is treated as a partial download. If the server ignores Range and
            // returns the whole body with a 200, the file is written again from the start.
            if (target.exists()) {
                // resume: request only the bytes after the existing part and append them
                conn.setRequestProperty("Range", "bytes=" + target.length() + "-");
                output = new BufferedOutputStream(new FileOutputStream(target, true));
            } else {
                output = new BufferedOutputStream(new FileOutputStream(target));

            }

            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                output.close();
                output = new BufferedOutputStream(new FileOutputStream(target));
            }
            // getting file length
            int lengthOfFile = conn.getContentLength();
            if (lengthOfFile == -1 || lengthOfFile > 0) {
                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(conn.getInputStream());

                byte data[] = new byte[8192];

                int count;

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            }

            // Set only when no exception occurred. A body of length zero also ends here as
            // success.
            result = true;
        } catch (Exception e) {
            Logger.getInstance().e(logTag, "exception raised: " + e);
            e.printStackTrace();
        } finally {
            // The output is closed before the input. Close errors are ignored and do not change
            // result.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioe) {
                    // ignore.
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    // ignore.
                }
            }
        }
        // Called on both success and failure, after the streams are closed, on the thread that ran
        // download.
        this.listener.onDownloadCompleted(url, filePath, requestId, result);
    }

}
