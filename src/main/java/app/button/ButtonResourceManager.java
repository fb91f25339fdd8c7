/*
 * Decides where the button images come from and refreshes them from a server in the background.
 * getResourceInfo first sets the paths and base URL from the context and environment type, then
 * reads the recorded version under versionLock to choose between the bundled assets (version
 * 000001) and the app data area, and then starts the update. The update thread fetches
 * latest_version.json and, only when the server version sorts after the version in use, downloads
 * the zip, checks its SHA-256, unzips it and records the new version. A newly installed version is
 * picked up only by a later getResourceInfo call.
 */
package app.button;

import android.content.Context;

import model.ButtonResourceModel.PathInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import util.CommonUtils;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-process download state, so all callers must share the single instance returned by
 * getInstance.
 */
public class ButtonResourceManager {

    /**
     * Created eagerly, so getInstance only returns it and the downloading flag is common to every
     * caller.
     */
    private static final ButtonResourceManager instance = new ButtonResourceManager();

    private final Object stateLock = new Object(); // stateLock: 状態同期用
    private final Object versionLock = new Object(); // versionLock: バージョンファイル同期用

    private boolean downloading; // downloading: ダウンロード中

    /**
     * Set by selectResourceSource before the update thread starts; runUpdate compares the server
     * version against it, and downloadAndExtract writes it back if recording the new version
     * fails.
     */
    private String currentVersion ; // 使用中のバージョン
    private String appDir; // アプリ用ディレクトリへのパス
    private String downloadDir; // zipダウンロード先へのパス
    private String latestVersionFile; // latest_version.json へのパス
    /**
     * serverVersion and serverHash are filled only when fetchLatestVersion succeeds, and runUpdate
     * reads them only after that.
     */
    private String serverVersion; // latest_version.jsonからの取得バージョン
    private String serverHash; // latest_version.jsonからの取得Hash
    private String baseUrl; // ベースURL

    public static synchronized ButtonResourceManager getInstance() {
        return instance;
    }

    // ボタンを構成する画像ファイルのzipが保存される場所、画像ファイル名 の最終的なパスを PathInfo にして返す
    public PathInfo getResourceInfo(Context context, String versionType) {
        Logger.start("");
        // 例外チェック
        if (context == null || !CommonUtils.isNotEmpty(versionType)) {
            // A null context or empty type skips path setup and the update entirely and falls back
            // to the bundled version.
            Logger.end("error");
            return buildPathInfo(1, "a000001", "000001");
        }

        // 諸々初期化
        initPaths(context, versionType); // CommonUtils.isNotEmpty(versionType) == true が保証されている
        // どこからボタン画像を使うか选択
        PathInfo result = this.selectResourceSource();
        // バージョン確認してサーバ側から新規ボタン画像をDLするかを判断
        startUpdate();
        Logger.end("");
        return result;
    }

    private PathInfo selectResourceSource() {
        Logger.start("");
        String localVersion;
        synchronized(versionLock) {
            localVersion = readLocalVersion();
        }
        PathInfo resourceInfo;
        // Versions are compared as strings, which orders them correctly only while they keep the
        // same zero-padded width: "000003".compareTo("000001") > 0 selects the data area with
        // directory a000003, while a missing or unreadable file gives "" and selects the assets.
        if (localVersion.equals("")
                || localVersion.compareTo("000001") <= 0) {
            Logger.end("[ASSETS] assets/version:000001, data/version:" + localVersion);
            currentVersion = "000001";
            resourceInfo = buildPathInfo(1, "a" + currentVersion, currentVersion);
        } else {
            Logger.end("[DATA] assets/version:000001, data/version:" + localVersion);
            currentVersion = localVersion;
            resourceInfo = buildPathInfo(2, "a" + currentVersion, currentVersion);
        }
        return resourceInfo;

    }

    private void startUpdate() {

        Logger.start("");

        // 重複起動禁止
        synchronized(stateLock) {
            // The flag is checked and set inside one lock so two concurrent calls cannot both
            // start a thread; each ending of runUpdate traced below clears it again through
            // resetDownloadState.
            if (downloading) {
                Logger.end("RESULT_ALREADY_STARTED");
                return;
            }
            this.downloading = true;
        }

        //起動
        new Thread(() -> {
            // Runs off the caller's thread, so getResourceInfo returns the already chosen source
            // without waiting for the network.
            runUpdate();
        }).start();

        Logger.end("");
    }

    /**
     * Starts from an empty download directory so an earlier leftover zip cannot be taken for the
     * new one.
     */
    private void runUpdate() {

        // rm -rf download/
        ResourceFileUtils.deletePath(downloadDir);

        // latest_version.json をDLして Hash 関係を取得する
        boolean result = this.fetchLatestVersion();
        if (!result) {
            Logger.info("downloadLatestVersionJson failed");
            resetDownloadState();
            return;
        }
        // server<=apk なので更新しない
        if (serverVersion.compareTo(currentVersion) <= 0) {
            Logger.info("localVersion >= serverVersion");
            resetDownloadState();
            return;
        }
        // server > apk なので更新する
        downloadAndExtract();
        // rm -rf download
        resetDownloadState();

    }

    /**
     * Clears the download directory as well as the flag, so a completed or failed zip never stays
     * on disk.
     */
    private void resetDownloadState() {
        Logger.start("");
        ResourceFileUtils.deletePath(downloadDir);
        synchronized(stateLock) {
            this.downloading = false;
        }
        Logger.end("");
    }

    // パス一式と接続先のベースURLを設定する
    private void initPaths(Context context, String versionType) {

        Logger.start("");

        // Every path lives under the app's internal files directory; the folder name must match
        // the prefix buildPathInfo returns.
        String filesDir = context.getFilesDir().getAbsolutePath();
        appDir = filesDir + "/com_example_android_lola";
        downloadDir = filesDir + "/com_example_android_lola/download"; // .../download
        latestVersionFile = appDir + "/latest_version.json";
        // An unknown environment type falls back to the release URL.
        Object baseUrlObj = CommonUtils.getMapValue(ServerUrls.baseUrls, versionType);
        if (baseUrlObj == null) {
            this.baseUrl = "https://assets.example/res/LOLa/resources/Android/";
        } else {
            this.baseUrl = String.valueOf(baseUrlObj);
        }

        Logger.end("");
    }

    private boolean fetchLatestVersion() {
        Logger.start("");

        boolean result = false;
        InputStream inputStream = null;

        String url = this.baseUrl + "latest_version.json";

        try {
            // Uses 2000 ms connect and read timeouts and up to 3 attempts; when every attempt
            // fails the call throws IOException, which the catch below turns into false.
            inputStream = ResourceFileUtils.openHttpStreamWithRetry(url, 2000, 2000, 3);
            if (inputStream == null) {
                Logger.end("false");
                return false;
            }

            JSONObject jsonObject = ResourceFileUtils.readJson(inputStream);
            if (jsonObject == null) {
                Logger.end("false");
                return false;
            }

            // バージョン とHashを取得できて result = true の条件に到達
            serverVersion = jsonObject.getString("button_version");
            serverHash = jsonObject.getString("button_sha256");
            result = true;

        } catch (IOException | JSONException e) {
            Logger.exception(e);
        } finally {
            ResourceFileUtils.closeQuietly(inputStream);
        }

        Logger.end("" + result);
        return result;
    }

    private void downloadAndExtract() {
        Logger.start("");

        // サーバ側バージョンのzip
        String compressUrl = this.baseUrl + "a" + serverVersion + ".zip";
        // Example: server version "000004" downloads baseUrl + "a000004.zip" into
        // download/a000004.zip, and the matching directory is appDir/a000004.
        String downloadFile = downloadDir + "/a" + serverVersion + ".zip"; // download/a<version>.zip
        String targetDir = appDir + "/a" + serverVersion; // a<version>
        InputStream inputStream = null;

        try {
            int failCount = 0;
            // The loop body runs at most once: a hash match breaks with failCount 0, while a
            // mismatch deletes the file and leaves failCount at 1, which returns below.
            while (failCount < 1) {
                inputStream = ResourceFileUtils.openHttpStreamWithRetry(compressUrl, 2000, 2000, 3);
                if (!ResourceFileUtils.writeStreamToFile(inputStream, downloadFile)) {
                    Logger.end("false");
                    return;
                }
                String calcHash = ResourceFileUtils.computeSha256(downloadFile);
                // computeSha256 yields 64 lowercase hex digits and the comparison is exact, so the
                // server's published hash must use the same form.
                if (calcHash != null && calcHash.equals(serverHash)) {
                    // ダウンロードして.zipフォルダに保存してSHA256のハッシュ値を算出
                    // サーバ側のSHA256とダウンロードして算出したSHA256のハッシュ値が等しければ break;
                    break;
                } else {
                    Logger.end("hash unmatched: server hash=" + serverHash + ", calc hash=" + calcHash);
                }
                // .zipフォルダ以下を削除
                ResourceFileUtils.deletePath(downloadFile);
                failCount++;
            }

            // ハッシュが一致しないまま試行回数に達した
            if (failCount == 1) {
                return;
            }

            inputStream = ResourceFileUtils.openFileStream(downloadFile);
            if (inputStream == null) {
                Logger.end("");
                return;
            }

            // Entries are extracted relative to appDir, so the a<version> directory that
            // buildPathInfo later points at comes from the paths stored in the archive.
            if (!ResourceFileUtils.unzip(inputStream, appDir)) {
                Logger.end("");
                return;
            }

            boolean result;
            // Holding versionLock keeps selectResourceSource from reading the version file while
            // it is deleted or rewritten.
            synchronized (versionLock){
                // 新ボタン画像とバージョンのセットがOKであれば、latest_version.json に最新のバージョンを上書きする
                result = writeVersionFile(serverVersion, latestVersionFile);
                if (!result) {
                    // 書き込みに失敗した場合は使用中のバージョンで書き直す
                    ResourceFileUtils.deletePath(latestVersionFile);
                    if (!writeVersionFile(currentVersion, latestVersionFile)) {
                        ResourceFileUtils.deletePath(latestVersionFile);
                    }
                }
            }

            // On failure the extracted directory is removed, because the version file now names
            // the version in use (or is gone) and nothing would point at the new directory.
            if (!result) {
                // NG の場合, 展開した a<version> ディレクトリを削除
                ResourceFileUtils.deletePath(targetDir);
                Logger.end("false");
            }
            return;

        } catch (IOException | SecurityException e) {
            Logger.exception(e);
        } finally {
            ResourceFileUtils.closeQuietly(inputStream);
        }
        Logger.end("");
    }

    /**
     * Replaces the file with a one-key JSON object, for example {"button_version":"000004"}; an
     * empty version or path returns false without touching the file.
     */
    private boolean writeVersionFile(String version, String latestVersionFile){
        Logger.start("");

        if (!CommonUtils.isNotEmpty(version) || !CommonUtils.isNotEmpty(latestVersionFile)) {
            Logger.end("false");
            return false;
        }

        InputStream inputStream = null;

        try {
            boolean writeResult;
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("button_version", version);

            inputStream = new ByteArrayInputStream(jsonBody.toString().getBytes(StandardCharsets.UTF_8));
            writeResult = ResourceFileUtils.writeStreamToFile(inputStream, latestVersionFile);

            if (!writeResult) {
                Logger.end("false");
                return false;
            }
        } catch (JSONException e) {
            Logger.exception(e);
            return false;
        } finally {
            ResourceFileUtils.closeQuietly(inputStream);
        }
        Logger.end("true");
        return true;
    }

    /**
     * Returns "" when the file is missing, is not JSON or has no button_version, which
     * selectResourceSource treats as "use the assets".
     */
    private String readLocalVersion() {
        Logger.start("");
        String version = "";

        InputStream inputStream = ResourceFileUtils.openFileStream(latestVersionFile);
        if (inputStream == null) {
            Logger.end("");
            return version;
        }
        JSONObject jsonObject = ResourceFileUtils.readJson(inputStream);
        if (jsonObject == null) {
            Logger.end("");
            return version;
        }
        try {
            version = jsonObject.getString("button_version");
        } catch (JSONException e) {
            Logger.exception(e);
        } finally {
            ResourceFileUtils.closeQuietly(inputStream);
        }
        Logger.end("version:" + version);
        return version;
    }

    // ボタンを構成する画像ファイルのzipが保存される場所、画像ファイル名 の最終的なパスを返す
    private PathInfo buildPathInfo(int pathType, String dirName, String version) {
        Logger.start("");
        PathInfo result = new PathInfo();
        result.imageButtonPath = "com_example_android_lola/" + dirName; // アプリ内にあるボタンを構成する画像ファイルのzipが保存される場所
        result.pathType = pathType; // 1: assets 配下, 2: アプリのデータ領域配下
        result.version = version; // assets or データ領域側のバージョン
        Logger.end("imageButtonPath:" + result.imageButtonPath + ", pathType:" + result.pathType);
        return result;
    }
}
