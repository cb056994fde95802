/*
 * Receives each download's URL, file path, request id and success flag.
 */
package com.htc.ad.adcontroller;

interface FileDownloadListener {
  void onDownloadCompleted(String url, String filePath, int requestId, boolean result);
}
