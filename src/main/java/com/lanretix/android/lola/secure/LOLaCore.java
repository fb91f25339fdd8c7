/*
 * Keeps one process-wide LOLaCore that must be initialized before anything else. initialize loads
 * the three native libraries, creates a storage folder under the app's files directory named after
 * the chosen Env's ordinal, and hands that path to the native side. Until isInitialized is set,
 * buildApi, getEnv, getHostName, getVersion and clearAllCache all throw NotInitializedException.
 * Once it is set, buildApi hands out NativeApi objects, and clearAllCache wipes the storage folder
 * and rebuilds the current Env's subfolder.
 */
package com.lanretix.android.lola.secure;

import android.content.Context;

import com.lanretix.android.lola.secure.exception.NotInitializedException;
import com.lanretix.android.lola.secure.exception.SecureStorageException;
import com.lanretix.android.lola.secure.exception.UnexpectedException;

import java.io.File;

public class LOLaCore {
    /**
     * Folder under getFilesDir used when initialize is called without a path.
     */
    private static final String DEFAULT_PATH = "com_lanretix_android_lola_n";
    private static final String HOSTNAME_RELEASE = "login.example";
    private static final String HOSTNAME_TEST = "stage.login.example";
    private static LOLaCore sInstance;
    private Env env;
    private boolean isInitialized;
    private File storeDir;

    /**
     * The ordinals (Release 0, K1 1, K3 2) name the storage subfolder and are passed to the native
     * layer, so reordering the constants would point an Env at another folder.
     */
    public enum Env {
        Release,
        K1,
        K3
    }

    private native void clearAllCacheNative();

    private native String getVersionNative();

    private native void initializeNative(Object context, int envOrdinal, String envDirPath);

    private LOLaCore() {
    }

    public static synchronized LOLaCore getInstance() {
        LOLaCore instance;
        synchronized (LOLaCore.class) {
            if (sInstance == null) {
                sInstance = new LOLaCore();
            }
            instance = sInstance;
        }
        return instance;
    }

    /**
     * Accepts an existing directory or creates it along with any missing parents; a plain file at
     * that path, or a failed mkdirs, raises SecureStorageException(1).
     */
    private void setupDir(File dir) {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new SecureStorageException(1);
            }
        } else if (!dir.mkdirs()) {
            throw new SecureStorageException(1);
        }
    }

    public LOLaApi buildApi(String clientID, String userAgent) {
        if (this.isInitialized) {
            return new NativeApi(clientID, userAgent);
        }
        throw new NotInitializedException("LOLa is not initialized");
    }

    /**
     * Needs env and storeDir from initialize; with K3 the result is storeDir/2.
     */
    File buildEnvDir() {
        return new File(this.storeDir, Integer.toString(this.env.ordinal()));
    }

    /**
     * Clears the native caches, then deletes every entry in storeDir, including the folders of
     * other Envs, and recreates the current Env folder; if listFiles returns null, no folder is
     * recreated.
     */
    public void clearAllCache() {
        if (this.isInitialized) {
            clearAllCacheNative();
            File[] files = this.storeDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    FileUtil.delete(file);
                }
                setupDir(buildEnvDir());
                return;
            }
            return;
        }
        throw new NotInitializedException("LOLa is not initialized");
    }

    public Env getEnv() {
        if (this.isInitialized) {
            return this.env;
        }
        throw new NotInitializedException("LOLa is not initialized");
    }

    public String getHostName() {
        if (this.isInitialized) {
            switch (this.env) {
                case K1:
                case K3:
                    return HOSTNAME_TEST;
                default:
                    return HOSTNAME_RELEASE;
            }
        }
        throw new NotInitializedException("LOLa is not initialized");
    }

    public String getVersion() {
        if (this.isInitialized) {
            return getVersionNative();
        }
        throw new NotInitializedException("LOLa is not initialized");
    }

    public void initialize(Context applicationContext) {
        initialize(applicationContext, Env.Release);
    }

    public void initialize(Context applicationContext, Env env) {
        initialize(applicationContext, env, DEFAULT_PATH);
    }

    /**
     * Only the first successful call has any effect; later calls are ignored even with another env
     * or path. The libraries load before the native init that needs them, and isInitialized is set
     * last, so a throw at any step leaves the core uninitialized and a retry runs every step
     * again.
     */
    public void initialize(Context applicationContext, Env env, String path) {
        if (!this.isInitialized) {
            this.env = env;
            try {
                System.loadLibrary("LOLaKSL1");
                System.loadLibrary("LOLaKSL2");
                System.loadLibrary("lola");
            } catch (UnsatisfiedLinkError e) {
                throw new UnexpectedException(1, e);
            }
            this.storeDir = new File(applicationContext.getFilesDir(), path);
            File envDir = buildEnvDir();
            setupDir(envDir);
            initializeNative(applicationContext, env.ordinal(), envDir.getPath());
            this.isInitialized = true;
        }
    }
}
