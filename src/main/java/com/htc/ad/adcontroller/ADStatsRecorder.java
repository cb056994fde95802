package com.htc.ad.adcontroller;

/**
 * Ad fetcher interface: each fetch sends one request to the ad server and returns its request id;
 * the response reaches the listener set through setListener.
 *
 */
interface ADStatsRecorder {

    /**
     * Fetches banner ads.
     *
     * @param placementId the placement id
     * @param count       the number of ads to fetch
     * @return the request id
     */
    int fetchBanner(String placementId, int count);

    /**
     * Fetches placement ads of the given size.
     *
     * @param placementId the placement id
     * @param width       the width of the placement
     * @param height      the height of the placement
     * @param count       the number of ads to fetch
     * @return the request id
     */
    int fetchPlacement(String placementId, int width, int height, int count);

    /**
     * Keeps the app information that every later request sends.
     *
     * @param appId         the app id
     * @param userId        the user id
     * @param bundleId      the bundle id
     * @param engineType    the game engine type
     * @param engineVersion the game engine version
     */
    void init(String appId, String userId, String bundleId, GameEngineType engineType,
              String engineVersion);

    /**
     * Reports the app and device profile.
     *
     * @param appPlatform        the app platform
     * @param appVersion         the app version
     * @param deviceManufacturer the device manufacturer
     * @param deviceProduct      the device product
     * @param deviceOsVersion    the device OS version
     */
    void reportUserData(String appPlatform, String appVersion, String deviceManufacturer, String deviceProduct,
                        String deviceOsVersion);

    /**
     * Fetches video ads.
     *
     * @param placementId the placement id
     * @param count       the number of ads to fetch
     * @return the request id
     */
    int fetchVideo(String placementId, int count);


    /**
     * Fetches 3D placement ads of the given size.
     * @param placementId the placement id
     * @param width the width of the placement
     * @param height the height of the placement
     * @param count the number of ads to fetch
     * @return the request id
     */
    int fetch3DPlacement(String placementId, int width, int height, int count);

    /**
     * Fetches 360 video ads.
     *
     * @param placementId the placement id
     * @param count       the number of ads to fetch
     * @return the request id
     */
    int fetch360Video(String placementId, int count);


    /**
     * Fetches expand ads in the scene, of the given size.
     * @param placementId the placement id
     * @param width the width of the ad
     * @param height the height of the ad
     * @param count the number of ads to fetch
     * @return the request id
     */
    int fetchExpandADInScene(String placementId, int width, int height, int count);

    /**
     * Fetches end-game ads.
     *
     * @param placementId the placement id
     * @param count       the number of ads to fetch
     * @return the request id
     */
    int fetchEndGame(String placementId, int count);

    /**
     * Fetches expand ads in the app, of the given size.
     * @param placementId the placement id
     * @param width the width of the ad
     * @param height the height of the ad
     * @param count the number of ads to fetch
     * @return the request id
     */
    int fetchExpandADInApp(String placementId, int width, int height, int count);

    /**
     * Fetches 3D model ads.
     *
     * @param placementId the placement id
     * @param count       the number of ads to fetch
     * @return the request id
     */
    int fetch3DModel(String placementId, int count);

    /**
     * Fetches mixed ads.
     *
     * @param placementId the placement id
     * @param count       the number of ads to fetch
     * @return the request id
     */
    int fetchMixed(String placementId, int count);

    /**
     * Sets the AD fetch callback listener.
     *
     * @param listener the ad fetch callback listener
     */
    void setListener(ADFetchCallback listener);
}
