/*
 * Maps each environment type name to its resource base URL; ButtonResourceManager.initPaths falls
 * back to the release URL for unknown names.
 */
package app.button;

import java.util.HashMap;
import java.util.Map;

// 環境種別ごとのリソース取得元ベースURL
abstract class ServerUrls {
    static final Map baseUrls = new HashMap<>();
    static {
        baseUrls.put("release", "https://assets.example/res/LOLa/resources/Android/");
        baseUrls.put("test_k1", "https://test.assets.example/res/LOLa/resources/Android/");
        baseUrls.put("test_k3", "https://test.assets.example/res/LOLa/resources/Android/");
    }
}
