package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

import java.util.ArrayList;

/**
 * Receives fetch results and attaches the returned ads to the queued entry with the same fetch
 * ID.
 */
class PreDownloadFetchHandler implements ADFetchCallback
{
    final PreDownloadHelper helper;
    
    PreDownloadFetchHandler(final PreDownloadHelper helper)
    {
        this.helper = helper;
    }
    
    @Override
    public void onFetched(ADType type, ADFetcherResponse response)
    {
        // Check Response and Session ID.
        if ((response == null) || (response.getSessionId() == null))
        {
            return;
        }
        Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "onFetchADCompleted FetchID: " + response.getID());
        if (response.getError() == ADFetcherErrorType.ADFETCHER_ERROR_TYPE_OK)
        {
            try
            {
                String sessionJSON = response.getSessionId();
                QueuedAD qd = null;

                int fetchID = response.getID();
                // Only the first entry with a matching fetch ID gets the session JSON; later
                // duplicates are left untouched.
                for (QueuedAD tmpQd : this.helper.adQueue)
                {
                    if (tmpQd.getFetchId() == fetchID)
                    {
                        tmpQd.setSessionId(sessionJSON);
                        qd = tmpQd;
                        break;
                    }

                }

                if (qd == null)
                {
                    // Failed 
                    return;
                }

                // The raw session JSON is parsed again here rather than reusing the ads already in
                // the response.
                ADJsonTranslator adTranslator = new ADJsonTranslator(this.helper.context);
                JsonTranslateResult result = adTranslator.parseResponse(sessionJSON);

                if (result.getAdCount() > 0)
                {
                    ArrayList<AD> adList = result.getAds();
                    for (AD ad : adList)
                    {
                        qd.addAd(ad);
                    }
                }

                // Update the queued ADs in the background.
                QueuedADUpdateTask updateTask = new QueuedADUpdateTask();
                updateTask.init(this.helper.context, this.helper, this.helper.adQueue);
                updateTask.execute();

            }
            catch (Exception e)
            {
                Logger.getInstance().e(PreDownloadHelper.LOG_TAG,
                        "Translate JSON Failed in LoadQueuedTask " + "Exception is " + e.toString());
                e.printStackTrace();
            }
        }
    }

}
