/*
 * Runnable started by fetch3DModel that builds the first 3D model sample and delivers it as
 * AD_TYPE_3DMODEL.
 */
package com.htc.ad.adcontroller;

class ModelFetchTask implements Runnable {
    final LocalADFetcher fetcher;

    ModelFetchTask(LocalADFetcher localADFetcher) {
        this.fetcher = localADFetcher;
    }

    @Override
    public void run() {
        this.fetcher.notifyListener(this.fetcher.build3DModelResponse(), ADType.AD_TYPE_3DMODEL);
    }
}
