/*
 * Starts a file download request only when its final path is null or no file exists there yet; the
 * helper runs one watcher on its own thread for each asset file.
 */
package com.htc.ad.adcontroller;

import java.io.File;

class FileMissingWatcher implements Runnable {
    final PreDownloadHelper owner;
    final String path;
    final FileDownloadRequest task;


    FileMissingWatcher(PreDownloadHelper owner, String path, FileDownloadRequest task) {
        this.owner = owner;
        this.path = path;
        this.task = task;
    }

    @Override
    public void run() {
        if (path != null && new File(path).exists()) {
            return;
        }
        // only download when the file is not there yet
        task.download();
    }
}
