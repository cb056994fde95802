/*
 * A Runnable that calls fetchAdConfig on its ADConfigRequest when run; it holds the manager but
 * does not use it in run.
 */
package com.htc.ad.adcontroller;

class ADConfigRequestRunner implements Runnable {
    final ADConfigManager manager;
    final ADConfigRequest request;

    ADConfigRequestRunner(ADConfigManager manager, ADConfigRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        this.request.fetchAdConfig();
    }
}
