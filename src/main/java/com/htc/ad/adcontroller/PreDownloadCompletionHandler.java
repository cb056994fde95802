package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

class PreDownloadCompletionHandler implements FileDownloadListener
{
    final PreDownloadHelper helper;

    PreDownloadCompletionHandler(final PreDownloadHelper preDownloadHelper)
    {
        this.helper = preDownloadHelper;
    }

    @Override
    public synchronized void onDownloadCompleted(final String fileURL, final String filePath, final int fetchId, final boolean isSuccess)
    {
        Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "onDownloadCompleted " + "fileURL = " + fileURL + ", filePath = " + filePath + ", isSuccess = "
                + isSuccess);

        if (!isSuccess)
        {
            if (this.helper.adQueue != null)
            {
                for (QueuedAD qd : this.helper.adQueue)
                {
                    if (qd.getFetchId() == fetchId)
                    {
                        // A failed download bumps the retry count held in priority only for
                        // entries whose fetch id matches the finished download.
                        qd.setPriority(qd.getPriority() + 1);
                    }
                    // Checked for every entry, so any entry already at retryLimit is marked
                    // failed here, not just the one that failed now.
                    if (qd.getPriority() >= this.helper.retryLimit)
                    {
                        qd.setState(AdPredownloadState.AD_PREDOWNLOAD_FAILED);
                    }
                }
            }
            
            this.helper.refreshQueue();
        }
        else
        {            
            // Renaming and the queue refresh run on a new thread so this synchronized callback
            // returns quickly.
            new Thread(new TempFileRenamer(this, filePath)).start();

        }
    }
    
    

}
