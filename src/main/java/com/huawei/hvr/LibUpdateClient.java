/*
 * Finds the installed APK of a fixed companion package, copies its classes.dex into a private app
 * directory, and runs a method from that dex through a DexClassLoader. runUpdate drives the
 * sequence: getAppPath, falling back to probing /data/app, sets mApkPath; unzipApk reads from
 * mApkPath; then call loads the extracted file. mApkPath must be set before unzipApk runs. The
 * static methods let callers load a native library by path and pass class and event values to
 * native code.
 */
package com.huawei.hvr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LibUpdateClient {
    private static final String DEX_CLASS_NAME = "com.huawei.hvr.LibUpdate";
    private static final String DEX_METHOD_NAME = "updateAndLoad";
    private static final String DEX_NAME = "classes.dex";
    private static final String LIB_PACKAGE_NAME = "com.huawei.hvrsdkserverapp";
    private static final String LOG_TAG = "LibUpdateCall";
    /**
     * Set on each runUpdate call; when it is null, runUpdate stops before unzipApk is reached.
     */
    private String mApkPath;
    private Context mContext;
    private String mLibDirPath;

    public LibUpdateClient(Context context) {
        this.mContext = context;
        // Mode 0 is Context.MODE_PRIVATE, and getDir creates the directory if it is absent, so
        // mLibDirPath names an existing directory.
        this.mLibDirPath = this.mContext.getDir("SdkLibs", 0).getAbsolutePath();
    }

    public boolean runUpdate() {
        boolean result = false;
        this.mApkPath = getAppPath(LIB_PACKAGE_NAME);
        if (this.mApkPath == null) {
            Log.e(LOG_TAG, "can't find apk");
        } else {
            Log.i(LOG_TAG, "get server apkpath ok");
            // unzipApk prints and swallows its own exceptions, so success is judged afterwards by
            // whether the extracted file exists.
            unzipApk(DEX_NAME, this.mLibDirPath);
            String dexPath = this.mLibDirPath + "/" + DEX_NAME;
            if (new File(dexPath).exists()) {
                result = call(dexPath);
                if (!result) {
                    Log.e(LOG_TAG, "load dex fail");
                }
            } else {
                Log.e(LOG_TAG, "can't get dex");
            }
        }
        return result;
    }

    private boolean call(String path) {
        boolean success = true;
        // Optimized output goes to the cache directory and no native library path is given. The
        // app's class loader is the parent, so the loaded class resolves Context and other
        // framework types through it.
        DexClassLoader dexClassLoader = new DexClassLoader(path, this.mContext.getCacheDir().getAbsolutePath(), null, this.mContext.getClassLoader());
        try {
            Class<?> c = dexClassLoader.loadClass(DEX_CLASS_NAME);
            // The target class needs a constructor taking a Context and a declared no-argument
            // method. Any reflection failure, or an exception thrown inside that method (wrapped
            // in InvocationTargetException), makes call return false.
            Object instance = c.getConstructor(Context.class).newInstance(this.mContext);
            Method method = c.getDeclaredMethod(DEX_METHOD_NAME);
            method.setAccessible(true);
            method.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    private String getAppPath(String pkgName) {
        String appDir = null;
        // The first package whose name matches wins, and its sourceDir is the APK path.
        for (ApplicationInfo info : this.mContext.getPackageManager().getInstalledApplications(PackageManager.GET_SIGNATURES)) {
            if (info.packageName.equals(pkgName)) {
                appDir = info.sourceDir;
                break;
            }
        }
        if (appDir == null) {
            Log.w(LOG_TAG, "can not find server app ,try another way");
            appDir = getAppPathBack(pkgName);
        }
        return appDir;
    }

    // Probes the usual install locations when the package manager lookup fails.
    private String getAppPathBack(String pkgName) {
        // There are five candidates, suffixes -0 to -4, and the first one that exists is returned.
        // For package p the probe checks /data/app/p-0/base.apk, then /data/app/p-1/base.apk, and
        // so on.
        String[] apkPaths = new String[5];
        for (int i = 0; i < apkPaths.length; i++) {
            apkPaths[i] = "/data/app/" + pkgName + "-" + i + "/base.apk";
            if (new File(apkPaths[i]).exists()) {
                return apkPaths[i];
            }
        }
        return null;
    }

    /**
     * This is a plain substring test. A name such as "a/../b.dex" throws, and every other name
     * returns without change.
     */
    private static void validateFileName(String fileName, String forbiddenPart) {
        if (fileName.contains(forbiddenPart)) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
    }

    /**
     * Resolves the name against the base, canonicalizes the result (collapsing "." and ".."
     * segments) and requires it to start with the canonical base. The canonical path is returned.
     * With base "." the base is the process working directory.
     */
    private static String sanitzeFileName(String userInputName, String baseDirName) throws IOException {
        String cannonicalPath = new File(baseDirName, userInputName).getCanonicalPath();
        if (cannonicalPath.startsWith(new File(baseDirName).getCanonicalPath())) {
            return cannonicalPath;
        }
        throw new IllegalStateException("File is outside extraction target directory.");
    }

    private void unzipApk(String fileName, String outDir) {
        // Deleting first stops a dex left by an earlier run from passing runUpdate's exists check
        // when nothing is extracted this time.
        new File(outDir, fileName).delete();
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(this.mApkPath)))) {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                // Each entry has its own try, so a rejected or failing entry is skipped and
                // scanning continues with the next one.
                try {
                    String entryFileName = ze.getName();
                    validateFileName(entryFileName, "../");
                    // The match uses endsWith on the canonical path. "classes.dex" and
                    // "lib/classes.dex" both match, but "classes2.dex" does not. Every match
                    // truncates and rewrites the same output file, so the last matching entry
                    // wins.
                    if (sanitzeFileName(entryFileName, ".").endsWith(fileName)) {
                        byte[] buffer = new byte[4096];
                        String desFilePath = outDir + "/" + fileName;
                        validateFileName(desFilePath, "../");
                        sanitzeFileName(desFilePath, ".");
                        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(desFilePath)), 4096)) {
                            int count;
                            // read returns -1 at the end of the current entry, not at the end of
                            // the whole archive.
                            while ((count = zis.read(buffer, 0, 4096)) != -1) {
                                out.write(buffer, 0, count);
                            }
                            out.flush();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * System.load expects an absolute path. UnsatisfiedLinkError is an Error rather than an
     * Exception, so it is listed separately; all failures are only printed.
     */
    public static void loadSo(String path) {
        try {
            System.load(path);
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static void loadClass(int classType, Object target) {
        try {
            setClass(classType, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike loadClass, there is no catch here, so anything thrown by the native call reaches the
     * caller.
     */
    public static void NotifyEvent(int eventType, long eventTrigger, long eventData) {
        setEvent(eventType, eventTrigger, eventData);
    }

    private static native void setClass(int classType, Object target);

    private static native void setEvent(int eventType, long eventTrigger, long eventData);
}
