/*
 * Keeps display wording as key-value strings in the private "word" preferences file rather than in
 * XML resources. Each getInstance call builds a new instance. Its constructor seeds the file from
 * assets/xml/settings.xml, parsed with Simple XML, unless the stored init_version already equals
 * the hard-coded build tag. Asset seeding never overwrites keys already present, while load() from
 * other XML sources overwrites any changed word. replacePlaceholders substitutes the stored words
 * into string resources.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.Items;
import com.lanretix.android.welsavio.connection.file.WelsavioInfoResponse;

import java.io.InputStream;
import java.util.List;

import org.simpleframework.xml.core.Persister;

/**
 * 文言読み込み用クラス．<br/>
 * 文言はxmlファイルではなくshared_prefsに保持させる．<br/>
 */
public class WordPreferences {

    private final SharedPreferences prefs;

    private WordPreferences() {
        this.prefs = WelsavioBaseApplication.getAppContext().getSharedPreferences("word", Context.MODE_PRIVATE);
        initFromAssets();
    }
    
    /**
     * The synchronized modifier only serializes construction; no instance is cached, so every call
     * repeats the init_version check.
     */
    public static synchronized WordPreferences getInstance() {
        return new WordPreferences();
    }//getInstance()

    /** assets/xml/settings.xmlを読みこむ．今回ビルドと前回読み込んだバージョンが同じ場合は読み込まない */
    private void initFromAssets() {
        DebugLog.logBegin();
        
        String initVersion = prefs.getString("init_version", null);
        
        DebugLog.info("build version=jenkins-auWelsavio-android_October24Development-release-177-177 init version=" + initVersion);
        
        // When the tag matches, this build has already seeded the file. init_version is written
        // only after a successful apply, so an empty asset, missing items or an exception make the
        // next construction try again.
        if ("jenkins-auWelsavio-android_October24Development-release-177-177".equals(initVersion)) {
            DebugLog.debug("init already");
            return;
        }

        final String fileName = "xml/settings.xml";
        // Try-with-resources closes the asset stream. Any exception, such as a missing asset or a
        // parse error, is logged by the catch below and leaves init_version unchanged.
        try (InputStream inputStream = WelsavioBaseApplication.getAppContext().getAssets().open(fileName)) {
            String settings = FileUtils.readStream(inputStream);
            if (StringUtils.isEmpty(settings)) {
                DebugLog.warning("assets/" + fileName+ " empty");
                return;
            }// settings

            Persister persister = new Persister();
            // strict false lets the Persister ignore XML elements that WelsavioInfoResponse does not
            // map.
            WelsavioInfoResponse response = persister.read(WelsavioInfoResponse.class, settings, false);

            if (null == response.items) {
                DebugLog.warning("assets/" + fileName+ " Items empty");
                return;
            }// items

            DebugLog.info("assets/" + fileName + " data" + "\n" + response);

            // Passing true keeps words already stored, so values delivered earlier through load()
            // survive asset seeding.
            applyWordList(response.items, "assets/" + fileName, true);

            prefs.edit().putString("init_version", "jenkins-auWelsavio-android_October24Development-release-177-177").apply();

        } catch (Exception e) {
            DebugLog.error(e, "assets/xml/settings.xml");
        }
        
        DebugLog.logEnd();
    }//initFromAssets

    /**文言を差し替えた文字列を返す
     * @param context       文字列リソースを取得するコンテキスト
     * @param resId         リソースID
     * @return              文言を差し替えた文字列
     */
    public String replacePlaceholders(Context context, int resId) {

        // The longest key is replaced first because ausmartpass_basic is a prefix of
        // ausmartpass_basic_or_premium. With the stored basic word B, replacing basic first would
        // turn that placeholder into "B_or_premium". Missing words become empty strings.
        return context.getString(resId).replace("ausmartpass_basic_or_premium", prefs.getString("ausmartpass_basic_or_premium", ""))
                                        .replace("ausmartpass_premium", prefs.getString("ausmartpass_premium", ""))
                                        .replace("ausmartpass_basic", prefs.getString("ausmartpass_basic", ""));

    }

    /**xml集合体から文言を取得して保存する
     * @param items 文言集合体
     */
    public void load(Items items) {
        applyWordList(items, "load", false);
    }

    /** 文言の適用
     * @param items Items xmlのまとまり
     * @param source 読み込み元 ログ用
     * @param init 起動時にassetsから読む場合はtrue 既に保持している文言は上書きしない */
    public void applyWordList(Items items, String source, boolean init) {
        DebugLog.verbose(source + " init=" + init);

        final List<Items.WordContainer> wordList = items.getWordList();
        // A null or empty word list only logs a warning, and no key changes.
        if (null == wordList || wordList.isEmpty()) {
            DebugLog.warning(source + " wordList empty");
            return;
        }
        for (Items.WordContainer word : wordList) {
            String key = word.getKey();
            // Entries without a key are skipped individually; the rest of the list is still
            // applied.
            if (StringUtils.isEmpty(key)) {
                DebugLog.warning(source + " WordList key empty word=" + word.getWord());
                continue;
            }
            if (init && prefs.contains(key)) {//既に保持している文言は上書きしない(起動時のassets/xml/settings.xmlだけの処理)
                continue;
            }// init

            putWordIfChanged(key, word.getWord());
        }//wordList

        DebugLog.logEnd();
    }

    /**
     * Null or empty words are never stored, so a blank XML value cannot clear an existing word; a
     * value equal to the stored one skips the write entirely.
     */
    private void putWordIfChanged(String key, String word) {
        if (StringUtils.isEmpty(word)) {
            DebugLog.trace(new Throwable(), "word empty key=" + key);
            return;
        }
        if (!word.equals(prefs.getString(key, null))) {
            DebugLog.fine("set " + key + "=" + word);
            prefs.edit().putString(key, word).apply();
        }
    }

}
