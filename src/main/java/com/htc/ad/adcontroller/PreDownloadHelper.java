package com.htc.ad.adcontroller;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.htc.ad.common.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controls placement ad preloading
 */
public class PreDownloadHelper implements ADCacheManager {

    /**
     * Fixed id for the TTL job; JobScheduler replaces an existing job that has the same id.
     */
    public static final int JOB_ID = 200001;
    /**
     * Static and shared by every helper; it stays 0 until initInternal reads the app queue size,
     * which keeps isQueueAvailable false before init.
     */
    protected static int queueCapacity = 0;
    /**
     * Sleep between retrier passes; the retrier reads this static on each loop, so a change takes
     * effect at its next sleep.
     */
    static long retryIntervalMs = 0L;
    /**
     * Loop condition for every FailedAdRetrier thread.
     */
    static boolean keepRetrying = true;
    protected static ADConfigManager settings = null;
    /**
     * Scratch counts, static and shared by all helpers, recomputed on each isQueueAvailable call.
     */
    private static int completedCount = 0;
    private static int downloadingCount = 0;

    private ADCompletionCallback listener = null;
    /**
     * Copy-on-write, so the retrier thread can iterate a snapshot while tryFetch calls add entries
     * without a ConcurrentModificationException. It is null until setAdQueue gives it a list and
     * again after shutdownQueue, and the loops that walk it check for null first.
     */
    CopyOnWriteArrayList<QueuedAD> adQueue = null;
    /**
     * Listener handed to each FileDownloadRequest; initInternal creates one only when none is set.
     */
    protected FileDownloadListener fileDownloader = null;

    /**
     * TTL in milliseconds, derived from the setting in days.
     */
    protected long ttlMs = 0L;
    int retryLimit = 0;
    Context context;
    private String appId;
    private AdFetcherImpl adRequester;
    /**
     * 86,400,000 ms; the trailing L makes the final multiplication long.
     */
    private static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24L;

    /**
     * Suffix of the in-progress download file; when an ad expires, both this file and the final
     * file are deleted.
     */
    protected static final String TEMP_SUFFIX = ".tmp";
    protected static final String FILE_PREFIX = "file://";

    public static final String LOG_TAG = "htcAD.ADPreDownloadHelper";

    /**
     * Returns the first ad in queue order whose state is AD_PREDOWNLOAD_COMPLETE and whose stored
     * type string, width and height equal the request. It returns null when the queue is null,
     * empty or holds no match. It is synchronized on the helper, so two callers cannot both
     * receive the same ad.
     */
    private synchronized QueuedAD findReadyAd(ADType adType, String appId, String placementId, int width,
            int height) {
        QueuedAD ad = null;
        if (adQueue != null) {
            if (adQueue.size() > 0) {
                for (QueuedAD qad : adQueue) {
                    if ((qad.getState() == AdPredownloadState.AD_PREDOWNLOAD_COMPLETE) &&
                            (qad.getAdType().equals(adType.toString())) &&
                            (qad.getHeight() == height) &&
                            (qad.getWidth() == width)) {
                        ad = qad;
                        // Marking the ad served keeps it from being handed out again. It also
                        // drops the ad from isQueueAvailable's count, which counts only complete
                        // and downloading ads, and it is how shutdownQueue picks the ads to pass
                        // to CacheAdsTask.
                        qad.setState(AdPredownloadState.AD_REPDOWNLOAD_SERVERED);
                        break;
                    }
                }
            }
        }
        return ad;
    }

    /**
     * Builds dataDir/ADData/ followed by the fetch id, the ad ID and the URL's hashCode, joined
     * with no separators; for example fetchId "7", sn "ab" and a URL hashing to -123 give
     * .../ADData/7ab-123. The same fetch id, ad ID and URL always map to the same path, which is
     * how isAdCached and deleteExpiredAssets find what downloadAdAssets saved. Returns null when
     * sn or url is null or empty.
     */
    protected static String buildFilePath(Context context, String fetchId, String sn, String url) {
        String path = null;
        if ((sn != null) && (url != null) && (!sn.isEmpty()) && (!url.isEmpty())) {
            path = context.getApplicationInfo().dataDir + "/ADData/" + fetchId + sn + url.hashCode();
        }
        return path;
    }

    private static String resolveLocalAsset(Context context, String url) {
        String path = url.substring(FILE_PREFIX.length(), url.length());
        try {
            String base = new File(context.getApplicationInfo().dataDir, "ADData").getCanonicalPath()
                    + File.separator;
            String target = new File(path).getCanonicalPath();
            // Returns the path as written, not its canonical form.
            return target.startsWith(base) ? path : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Write ADFetcher output to QueuedAD and update record.
     *
     * @param id
     * the fetch id.
     * @param adType
     * the ADType.
     * @param placementId
     * the placement ID.
     * @param width
     * the width property.
     * @param height
     * the height property.
     */
    private synchronized void recordFetch(int id, ADType adType, String placementId, int width,
            int height) {
        Logger.getInstance().d(LOG_TAG, "WriteADFetchRecord begin FetchID: " + id);
        // Adds a new entry in the AD_PREDOWNLOAD_START state, which isQueueAvailable does not
        // count, so several fetches can be recorded before any of them uses up capacity. Nothing
        // is recorded while the queue is null.
        if (adQueue != null) {
            QueuedAD qAD = new QueuedAD();
            qAD.setFetchId(id);
            qAD.setAdType(adType.toString());
            qAD.setWidth(width);
            qAD.setHeight(height);
            qAD.setState(AdPredownloadState.AD_PREDOWNLOAD_START);
            qAD.setCreateDate(currentTimestamp());
            adQueue.add(qAD);
            // Passing the same list back recounts the complete and downloading ads and calls the
            // listener's onComplete on every recorded fetch, not only at first load.
            setAdQueue(adQueue);
        }
    }

    /**
     * Delete any time-to-live media.
     * 
     * @param context
     * the Context object
     * @param index
     * the index property
     * @param item
     * the AD object
     */
    protected static void deleteExpiredAssets(Context context, int index, AD item) {
        // Deletes the local files of one ad's 3D model, its dll extra assets, its image and its
        // video, each together with its .tmp partner, then recurses into child ads with the same
        // index. index is the fetch id the files were saved under, so it must match the id given
        // to downloadAdAssets for the paths to line up.
        Logger.getInstance().d(LOG_TAG, "deleteTTLAD :" + index);
        if (item == null) {
            Logger.getInstance().d(LOG_TAG, "deleteTTLAD :" + index + " ad is null");
            return;
        }
        try {
            // delete 3D media
            if ((item.get3DModel() != null) && (item.get3DModel().getURL() != null)) {
                String local = null;
                String url = item.get3DModel().getURL();
                if (url.startsWith(FILE_PREFIX)) {
                    local = resolveLocalAsset(context, url);
                } else {
                    local = buildFilePath(context, Integer.toString(index), item.getID(), item
                            .get3DModel().getURL());
                }
                if (local != null) {
                    deleteFile(local);
                    // The .tmp file is where an unfinished download writes, so removing it as well
                    // clears partial downloads.
                    deleteFile(local + TEMP_SUFFIX);
                }

                int extraAssetCount = item.get3DModel().getExtraAssetCount();
                for (int i = 0; i < extraAssetCount; i++) {
                    ADExtraAsset extraAsset = item.get3DModel().getExtraAsset(i);
                    // Only extra assets named dll, in any letter case, are downloaded, so only
                    // those are deleted here.
                    if (extraAsset.getName().equalsIgnoreCase("dll")) {
                        String dllFileStr = null;
                        url = extraAsset.getURL();
                        if (url.startsWith(FILE_PREFIX)) {
                            dllFileStr = resolveLocalAsset(context, url);
                        } else {
                            dllFileStr = buildFilePath(context, Integer.toString(index), item
                                    .getID(), extraAsset.getURL());
                        }
                        if (dllFileStr != null) {
                            deleteFile(dllFileStr);
                            deleteFile(dllFileStr + TEMP_SUFFIX);
                        }
                    }
                }
            }
            // delete image media
            if ((item.getImage() != null) && (item.getImage().getURL() != null)) {
                String local = null;
                String url = item.getImage().getURL();
                if (url.startsWith(FILE_PREFIX)) {
                    local = resolveLocalAsset(context, url);
                } else {
                    local = buildFilePath(context, Integer.toString(index), item.getID(), item
                            .getImage().getURL());
                }
                Logger.getInstance().d(LOG_TAG, "deleteTTLAD : " + index + " file: " + local);
                if (local != null) {
                    deleteFile(local);
                    deleteFile(local + TEMP_SUFFIX);
                }
            }
            // delete video media
            if ((item.getVideo() != null) && (item.getVideo().getURL() != null)) {
                String local = null;
                String url = item.getVideo().getURL();
                if (url.startsWith(FILE_PREFIX)) {
                    local = resolveLocalAsset(context, url);
                } else {
                    local = buildFilePath(context, Integer.toString(index), item.getID(), item
                            .getVideo().getURL());
                }
                if (local != null) {
                    deleteFile(local);
                    deleteFile(local + TEMP_SUFFIX);
                }
            }
            // delete embedded ad data
            if (item.getChildADCount() > 0) {
                for (int i = 0; i < item.getChildADCount(); i++) {
                    deleteExpiredAssets(context, index, item.getChildAD(i));
                }
            }
        } catch (Exception e) {
            // Any exception, such as a runtime error from an asset getter, ends the cleanup of
            // this item and its remaining children; files already deleted stay deleted.
            e.printStackTrace();
        }
    }

    /**
     * Runs a cleanup task with no helper instance, passing null where startCleanup passes this,
     * and keeps forced_init exactly as given.
     */
    public static void scheduleCleanup(Context context, boolean forced_init) {
        PredownloadCleanupTask task = new PredownloadCleanupTask();
        task.init(context, forced_init, null);
        task.execute();
    }

    /**
     * Downloads into fileString plus .tmp and gives FileMissingWatcher the final path, so a file
     * already saved under that name is not fetched again. Each call starts its own thread, so one
     * ad with several assets starts several downloads that run at the same time.
     */
    private void downloadFile(String url, String fileString, int ID) {
        Logger.getInstance().d(LOG_TAG, "DownloadFile Begin " + url + ", " + fileString);
        // An ad without an ID has no local path; its download then fails and is reported as such.
        String tmpFile = fileString != null ? fileString + ".tmp" : null;
        FileDownloadRequest request = new FileDownloadRequest(url, tmpFile, ID, fileDownloader);
        new Thread(new FileMissingWatcher(this, fileString, request)).start();
    }

    /**
     * Starts a cleanup task that receives this helper. The init flag is dropped to false once a
     * queue exists, so the task is told it is an init call only while no queue has been set yet.
     */
    private void startCleanup(Context context, boolean init_call) {
        Boolean initCall = init_call;
        if (adQueue != null) {
            initCall = false;
        }
        PredownloadCleanupTask task = new PredownloadCleanupTask();
        task.init(context, initCall, this);
        task.execute();
    }

    /**
     * Formats the current local time as yyyy-MM-dd HH:mm:ss. A new SimpleDateFormat is made on
     * each call because instances are not safe to share across threads.
     */
    protected static String currentTimestamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return df.format(new Date());
    }

    /**
     * Loads settings into the static fields shared by every helper and retrier, then starts the
     * retry thread, schedules the TTL job and starts cleanup. The interval is set before the retry
     * thread starts, so its first sleep uses five minutes rather than 0.
     */
    private void initInternal() {
        settings = ADConfigManager.getInstance(context);
        queueCapacity = settings.getAppQueueSize();
        // The TTL setting is in days; for example 7 gives 7 × 86,400,000 = 604,800,000 ms, which
        // is used below as the job's latest run time.
        ttlMs = settings.getPredownloadTtl() * MILLIS_PER_DAY;
        // 1000 × 60 × 5 = 300,000 ms, or five minutes between retry passes.
        retryIntervalMs = 1000 * 60 * 5;
        retryLimit = settings.getRetryThreshold();
        // Each call starts a new retrier, the static retryThread keeps only the latest one, and
        // every retrier reads the same keepRetrying flag.
        retryThread = new Thread(new FailedAdRetrier(this));
        retryThread.start();

        int running_ver = Build.VERSION.SDK_INT;
        Logger.getInstance().d(LOG_TAG, "init_internal get running OS version = " + running_ver);
        // JobScheduler exists from API level 21, so older systems get no TTL job.
        if (running_ver >= 21) {
            JobScheduler js = (JobScheduler) this.context
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName jobName = new ComponentName(this.context.getPackageName(),
                    JobSchedulerPreDownloadTTLService.class.getName());

            JobInfo.Builder builder = new JobInfo.Builder(PreDownloadHelper.JOB_ID, jobName);
            // The job survives reboots, which needs the RECEIVE_BOOT_COMPLETED permission or
            // schedule throws. It normally waits until the device is charging and idle, and the
            // override deadline makes it run anyway once ttlMs has passed.
            builder.setPersisted(true)
                    .setRequiresCharging(true)
                    .setRequiresDeviceIdle(true)
                    .setOverrideDeadline(ttlMs);
            int jid = js.schedule(builder.build());

            // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0); a failure is only logged
            // and init goes on.
            if (jid <= 0) {
                Logger.getInstance().e(LOG_TAG, "Create TTL Job Failed");
            }
        }
        // A handler already assigned to the protected field is kept; only a missing one is
        // created.
        if (fileDownloader == null) {
            fileDownloader = new PreDownloadCompletionHandler(this);
        }
        startCleanup(this.context, true);
    }

    private static Thread retryThread;

    /**
     * Runs the same update task that removeServedAD starts, on the current queue.
     */
    final void refreshQueue() {
        QueuedADUpdateTask task = new QueuedADUpdateTask();
        task.init(this.context, this, adQueue);
        task.execute();
    }

    /**
     * Delete file from disk.
     * 
     * @param path
     * the file path.
     */
    private static void deleteFile(String path) {
        // A missing file is not an error, and a failed delete is only logged, so callers cannot
        // tell whether the file is gone.
        File f = new File(path);
        if (f.exists()) {
            Logger.getInstance().d(LOG_TAG, "Existing DeleteFile :" + path);
            if (f.delete()) {
                Logger.getInstance().d(LOG_TAG, "Success DeleteFile :" + path);
            } else {
                Logger.getInstance().d(LOG_TAG, "Failed DeleteFile :" + path);

            }

        }
    }

    /**
     * Write the queue back, cache the served ads and stop the retry loop.
     */
    private synchronized void shutdownQueue() {
        // Writing back and caching happen only for a non-empty queue, but the queue is cleared and
        // retrying is stopped in every case.
        if ((adQueue != null) && (adQueue.size() > 0)) {
            WritebackDatabaseTask task = new WritebackDatabaseTask();
            task.init(this.context, adQueue);
            task.execute();
            // Served ads were marked by findReadyAd, and each one gets its own CacheAdsTask.
            for (QueuedAD qad : adQueue) {
                if (qad.getState() == AdPredownloadState.AD_REPDOWNLOAD_SERVERED) {
                    CacheAdsTask cTask = new CacheAdsTask(this);
                    cTask.prepare(this.context, qad);
                    cTask.execute();
                }
            }
        }
        // With the queue null, findReadyAd returns null, isQueueAvailable returns false and
        // recordFetch does nothing, so later tryFetch calls neither serve nor fetch an ad.
        adQueue = null;
        // keepRetrying is static, so this stops every retrier thread after its current sleep and
        // pass; initInternal does not set it back to true.
        keepRetrying = false;
    }

    /**
     * Count the completed and downloading ads in the queue.
     *
     * @return true if the queue still has room for another ad.
     */
    private synchronized Boolean isQueueAvailable() {
        if (adQueue == null) {
            return false;
        }

        // The counters are static and reset on each call, so they reflect the last queue counted
        // by any helper; setAdQueue reads them for its log line.
        downloadingCount = 0;
        completedCount = 0;
        for (QueuedAD qad : this.adQueue) {
            if (qad.getState() == AdPredownloadState.AD_PREDOWNLOAD_COMPLETE) {
                completedCount++;
            }
            if (qad.getState() == AdPredownloadState.AD_PREDOWNLOAD_DOWNLOADING) {
                downloadingCount++;
            }
        }

        Logger.getInstance().d(LOG_TAG, "isQueueSizeAvailable "
                + queueCapacity + ", " + completedCount + ", " + downloadingCount);
        // Only complete and downloading ads use up capacity. For example, with capacity 3, two
        // complete ads and one downloading ad give 3 > 3, which is false, so no fetch starts; once
        // findReadyAd marks one served, 3 > 2 holds and a fetch may start. Before init the
        // capacity is 0, and the result is always false.
        if (queueCapacity > (completedCount + downloadingCount)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks only the Wi-Fi network type, so mobile data never counts. When no Wi-Fi network
     * exists, the info is null and the result is false.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWifi != null && mWifi.isConnected();
    }

    /**
     * Initializes the helper: sets up the ad fetcher and starts the predownload queue.
     *
     * @param mContext      context used for the working directory and system services.
     * @param mAppId        the application ID.
     * @param mAppKey       passed on to the ad fetcher.
     * @param mPosId        passed on to the ad fetcher.
     * @param engineType    the engine type.
     * @param engineVersion the engine version string.
     * @param listener      optional callback notified when the queue is loaded
     */
    @Override
    public void init(
            Context mContext,
            String mAppId,
            String mAppKey, String mPosId,
            GameEngineType engineType,
            String engineVersion,
            ADCompletionCallback listener) {
        Logger.getInstance().d(LOG_TAG, "init");
        this.context = mContext;
        this.appId = mAppId;
        this.listener = listener;
        // The fetch handler receives this helper and is attached before initInternal starts the
        // retrier and the cleanup task.
        this.adRequester = new AdFetcherImpl(this.context);
        this.adRequester.init(mAppId, mAppKey, mPosId, engineType, engineVersion);

        adRequester.setListener(new PreDownloadFetchHandler(this));
        initInternal();
    }

    protected void onInitCompleted() {

        // reserved for child class
    }

    /**
     * Caches the served ad, then refreshes the queue through an update task; a null ad does
     * nothing.
     */
    @Override
    public void removeServedAD(QueuedAD ad) {
        if (ad != null) {
            Logger.getInstance().d(LOG_TAG, "RemoveServedAD Begin ID: " + ad.getFetchId());
            CacheAdsTask task = new CacheAdsTask(this);
            task.prepare(this.context, ad);
            task.execute();
            QueuedADUpdateTask updateTask = new QueuedADUpdateTask();
            updateTask.init(this.context, this, adQueue);
            updateTask.execute();
        }
    }

    /**
     * Once this has run, tryFetch calls return null and start no fetches until setAdQueue is given
     * a queue again.
     */
    @Override
    public void deinit() {
        Logger.getInstance().d(LOG_TAG, "deinit");
        shutdownQueue();
    }

    /**
     * Set the current ad queue and notify the listener that the queue was updated.
     * 
     * @param queue
     * the queue.
     */
    protected synchronized void setAdQueue(CopyOnWriteArrayList<QueuedAD> queue) {
        // A null queue is ignored, so this method cannot clear the queue; only shutdownQueue does
        // that.
        if (queue != null) {
            this.adQueue = queue;

            // Called for its side effect of refreshing the static counters used in the log line
            // below; its result is not used.
            isQueueAvailable();
            Logger.getInstance().d(LOG_TAG, "Notify Init onInitCompleted queue AD size = "
                    + this.adQueue.size()
                    + " complete: " + completedCount + ", downloading: " + downloadingCount);
            if (this.listener != null) {
                // onComplete runs on whatever thread calls this method, which includes every
                // recordFetch made from a tryFetch call.
                this.listener.onComplete();
            }

        }
    }

    protected void downloadAdAssets(int id, AD item) {
        Logger.getInstance().d(LOG_TAG, "downloadADAsset begin on FetchID : " + id);
        if (!isWifiConnected()) {
            Logger.getInstance().d(LOG_TAG, "not wifi connection; don't need to download anything");
            return;
        }

        if (item == null) {
            Logger.getInstance().d(LOG_TAG, "downloadADAsset ad is null");
            return;
        }
        if ((item.get3DModel() != null) && (item.get3DModel().getURL() != null)) {
            if (!item.get3DModel().getURL().startsWith(FILE_PREFIX)) {
                String filePathString =
                        buildFilePath(this.context, Integer.toString(id), item.getID(), item
                                .get3DModel().getURL());
                Logger.getInstance().d(
                        LOG_TAG, "downloadADAsset 3D Model on FetchID: " + id + " path: "
                                + filePathString);
                downloadFile(item.get3DModel().getURL(), filePathString, id);

                int extraAssetCount = item.get3DModel().getExtraAssetCount();
                for (int i = 0; i < extraAssetCount; i++) {
                    ADExtraAsset extraAsset = item.get3DModel().getExtraAsset(i);
                    if (extraAsset.getName().equalsIgnoreCase("dll")) {
                        filePathString = buildFilePath(this.context, Integer.toString(id), item
                                .getID(), extraAsset.getURL());
                        downloadFile(extraAsset.getURL(), filePathString, id);
                    }
                }
            }
        }
        if ((item.getVideo() != null) && (item.getVideo().getURL() != null)) {
            if (!item.getVideo().getURL().startsWith(FILE_PREFIX)) {
                String filePathString =
                        buildFilePath(this.context, Integer.toString(id), item.getID(), item.getVideo().getURL());
                Logger.getInstance().d(LOG_TAG, "downloadADAsset Video");
                downloadFile(item.getVideo().getURL(), filePathString, id);
                // The cover is fetched only together with a remote video, in the same way as the
                // dll case above.
                if ((item.getVideo().getCover() != null)
                        && (item.getVideo().getCover().getURL() != null)) {
                    if (!item.getVideo().getCover().getURL().startsWith(FILE_PREFIX)) {
                        String myFileString = buildFilePath(this.context, Integer.toString(id), item.getID(), item
                                        .getVideo().getCover().getURL());
                        Logger.getInstance().d(LOG_TAG, "downloadADAsset Video Cover");
                        downloadFile(item.getVideo().getCover().getURL(), myFileString, id);
                    }
                }
            }
        }
        if ((item.getImage() != null) && (item.getImage().getURL() != null)) {
            if (!item.getImage().getURL().startsWith(FILE_PREFIX)) {
                String myFileString =
                        buildFilePath(this.context, Integer.toString(id), item.getID(), item
                                .getImage().getURL());
                Logger.getInstance().d(LOG_TAG, "downloadADAsset Image");
                downloadFile(item.getImage().getURL(), myFileString, id);
            }
        }
        // Children reuse the parent's fetch id, and their files are told apart by the child ID and
        // the URL hash.
        if (item.getChildADCount() > 0) {
            for (int i = 0; i < item.getChildADCount(); i++) {
                downloadAdAssets(id, item.getChildAD(i));
            }
        }
    }

    /**
     * The local file of an asset: the file that a file:// URL from an earlier pass names, or the
     * path that downloadAdAssets writes to; "" when there is none.
     */
    private String cachedPath(int id, AD item, String url) {
        if (url.startsWith(FILE_PREFIX)) {
            String local = resolveLocalAsset(this.context, url);
            return local != null ? local : "";
        }
        String path = buildFilePath(this.context, Integer.toString(id), item.getID(), url);
        return path != null ? path : "";
    }

    /**
     * Verify if the ad is cached.
     * 
     * @param id
     * the fetch id.
     * @param item
     * the AD object.
     * @return true if the ad has at least one asset and all assets are downloaded.
     */
    protected boolean isAdCached(int id, AD item) {
        boolean returnCode = false;
        if (item != null) {
            boolean hasAsset = false;

            if ((item.get3DModel() != null) && (item.get3DModel().getURL() != null)) {
                String path =
                        cachedPath(id, item, item.get3DModel().getURL());
                File f = new File(path);
                if (!f.exists()) {
                    return false;
                }
                Logger.getInstance().d(
                        LOG_TAG, "Existing: 3DModel Get Asset for : " + id + " in File " + path);
                // From here on, this URL names the local file, so downloadAdAssets skips it and
                // deleteExpiredAssets resolves it through resolveLocalAsset.
                item.get3DModel().setURL(FILE_PREFIX + path);

                int extraAssetCount = item.get3DModel().getExtraAssetCount();
                for (int i = 0; i < extraAssetCount; i++) {

                    ADExtraAsset extraAsset = item.get3DModel().getExtraAsset(i);
                    if (extraAsset.getName().equalsIgnoreCase("dll")) {
                        path =
                                cachedPath(id, item, extraAsset.getURL());
                        f = new File(path);
                        if (!f.exists()) {
                            return false;
                        }
                        extraAsset.setURL(FILE_PREFIX + path);
                    }
                }
                hasAsset = true;
            }
            if ((item.getImage() != null) && (item.getImage().getURL() != null)) {
                String path =
                        cachedPath(id, item, item.getImage().getURL());
                File f = new File(path);
                if (!f.exists()) {
                    return false;
                }
                item.getImage().setURL(FILE_PREFIX + path);
                hasAsset = true;
            }
            if ((item.getVideo() != null) && (item.getVideo().getURL() != null)) {

                String path =
                        cachedPath(id, item, item.getVideo().getURL());
                File f = new File(path);
                if (!f.exists()) {
                    return false;
                }
                item.getVideo().setURL(FILE_PREFIX + path);
                if ((item.getVideo().getCover() != null)
                        && (item.getVideo().getCover().getURL() != null)) {
                    String myFileString =
                            cachedPath(id, item, item.getVideo().getCover().getURL());
                    f = new File(myFileString);
                    if (!f.exists()) {
                        return false;
                    }
                    item.getVideo().getCover().setURL(FILE_PREFIX + myFileString);
                }
                hasAsset = true;
            }
            // &= does not short-circuit, so every child is still checked, and each check can
            // rewrite that child's URLs, even after the result has become false.
            returnCode = hasAsset;
            if (item.getChildADCount() > 0) {
                for (int i = 0; i < item.getChildADCount(); i++) {
                    returnCode &= isAdCached(id, item.getChildAD(i));
                }
            }
        }
        return returnCode;
    }

    /**
     * Banners are both matched and fetched with width and height 0.
     */
    @Override
    public QueuedAD tryFetchBanner(String placementId) {
        return cacheRequest(ADType.AD_TYPE_BANNER, this.appId, placementId, 0, 0);
    }

    /**
     * Generic caching request handler.
     * 
     * @param adType
     * the ADType.
     * @param appId
     * the application ID string value.
     * @param placementId
     * the placement ID.
     * @param width
     * the width property.
     * @param height
     * the height property.
     * @return the ready QueuedAD, otherwise null.
     */
    private QueuedAD cacheRequest(ADType adType, String appId, String placementId, int width,
            int height) {
        // The ready ad is taken and marked served before the capacity check, so serving it frees a
        // slot for the fetch below. The returned ad, which may be null, does not depend on whether
        // a new fetch starts.
        QueuedAD ad = findReadyAd(adType, appId, placementId, width, height);
        int fetchId = 0;
        // Each fetch asks for one ad and returns a fetch id, and the new queue entry is recorded
        // under that id.
        if (isQueueAvailable() && isWifiConnected()) {
            switch (adType) {
                case AD_TYPE_BANNER:
                    fetchId = adRequester.fetchBanner(placementId, 1);
                    break;
                case AD_TYPE_PLACEMENT:
                    fetchId = adRequester.fetchPlacement(placementId, width, height, 1);
                    break;
                case AD_TYPE_360VIDEO:
                    fetchId = adRequester.fetch360Video(placementId, 1);
                    break;
                case AD_TYPE_VIDEO:
                    fetchId = adRequester.fetchVideo(placementId, 1);
                    break;
                case AD_TYPE_3DPLACEMENT:
                    fetchId = adRequester.fetch3DPlacement(placementId, width, height, 1);
                    break;
                case AD_TYPE_3DMODEL:
                    fetchId = adRequester.fetch3DModel(placementId, 1);
                    break;
                case AD_TYPE_EXPANDADINAPP:
                    fetchId = adRequester.fetchExpandADInApp(placementId, width, height, 1);
                    break;
                case AD_TYPE_EXPANDADINSCENE:
                    fetchId = adRequester.fetchExpandADInScene(placementId, width, height, 1);
                    break;
                case AD_TYPE_ENDGAME:
                    fetchId = adRequester.fetchEndGame(placementId, 1);
                    break;
                case AD_TYPE_MIXED:
                    fetchId = adRequester.fetchMixed(placementId, 1);
                    break;
                // A type with no case here keeps fetchId 0 and still records a queue entry with
                // that id.
                default:
                    break;
            }

            recordFetch(fetchId, adType, placementId, width, height);

        }
        return ad;
    }

    /**
     * Same steps as cacheRequest, with type AD_TYPE_ENDGAME and size 0 × 0.
     */
    @Override
    public QueuedAD tryFetchEndGame(String placementId) {
        QueuedAD response =
                findReadyAd(ADType.AD_TYPE_ENDGAME, this.appId, placementId, 0, 0);
        if (isQueueAvailable() && isWifiConnected()) {
            int fetchId = adRequester.fetchEndGame(placementId, 1);
            recordFetch(fetchId, ADType.AD_TYPE_ENDGAME, placementId, 0, 0);

        }
        return response;
    }

    /**
     * Matched and fetched with size 0 × 0.
     */
    @Override
    public QueuedAD tryFetch3DModel(String placementId) {
        QueuedAD ad = cacheRequest(ADType.AD_TYPE_3DMODEL, this.appId, placementId, 0, 0);
        return ad;
    }

    /**
     * Same steps as cacheRequest for AD_TYPE_EXPANDADINSCENE; the requested size is used both to
     * match a ready ad and to fetch a new one.
     */
    @Override
    public QueuedAD tryFetchExpandADInScene(String placementId, int width, int height) {
        QueuedAD response =
                findReadyAd(ADType.AD_TYPE_EXPANDADINSCENE, this.appId, placementId, width, height);
        if (isQueueAvailable() && isWifiConnected()) {
            int fetchId =
                    adRequester.fetchExpandADInScene(placementId, width, height, 1);
            recordFetch(fetchId, ADType.AD_TYPE_EXPANDADINSCENE, placementId,
                    width, height);
        }
        return response;
    }

    /**
     * Matched and fetched with size 0 × 0.
     */
    @Override
    public QueuedAD tryFetch360Video(String placementId) {
        return cacheRequest(ADType.AD_TYPE_360VIDEO, this.appId, placementId, 0, 0);
    }

    /**
     * A queued ad is served only if its width and height equal these exactly.
     */
    @Override
    public QueuedAD tryFetch3DPlacement(String placementId, int width, int height) {
        return cacheRequest(ADType.AD_TYPE_3DPLACEMENT, this.appId, placementId, width, height);
    }

    /**
     * Matched and fetched with size 0 × 0.
     */
    @Override
    public QueuedAD tryFetchVideo(String placementId) {
        return cacheRequest(ADType.AD_TYPE_VIDEO, this.appId, placementId, 0, 0);
    }

    /**
     * Matched and fetched with size 0 × 0.
     */
    @Override
    public QueuedAD tryFetchMixed(String placementId) {
        return cacheRequest(ADType.AD_TYPE_MIXED, this.appId, placementId, 0, 0);
    }

    /**
     * A queued ad is served only if its width and height equal these exactly.
     */
    @Override
    public QueuedAD tryFetchPlacement(String placementId, int width, int height) {
        Logger.getInstance().d(LOG_TAG, "tryFetchPlacement begin");
        return cacheRequest(ADType.AD_TYPE_PLACEMENT, this.appId, placementId, width, height);
    }

    /**
     * A queued ad is served only if its width and height equal these exactly.
     */
    @Override
    public QueuedAD tryFetchExpandADInApp(String placementId, int width, int height) {
        return cacheRequest(ADType.AD_TYPE_EXPANDADINAPP, this.appId, placementId, width, height);
    }

}
