package com.htc.ad.adcontroller;

/**
 * Picks a sample response by name and always tags it as a mixed ad, whichever sample was built.
 */
class MixedFetchTask implements Runnable {
    final String fetchType;
    final LocalADFetcher fetcher;

    /**
     * A null type throws in run when equals is called on it.
     */
    MixedFetchTask(LocalADFetcher localADFetcher, String type) {
        this.fetcher = localADFetcher;
        this.fetchType = type;
    }

    @Override
    public void run() {
        // The requested type selects which local sample is returned; anything else falls back to the loading video
        ADFetcherResponse response = this.fetchType.equals("360Video") ? this.fetcher
                .build360VideoResponse()
                : this.fetchType.equals("3DModel1") ? this.fetcher.build3DModelResponse()
                : this.fetchType.equals("3DModel2") ? this.fetcher.build3DModelWithVideoResponse()
                : this.fetcher.buildLoadingResponse();
        this.fetcher.notifyListener(response, ADType.AD_TYPE_MIXED);
    }
}
