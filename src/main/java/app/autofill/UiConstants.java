/*
 * Collects UI identifiers: enums that tie buttons, screens and click types to string resources,
 * item keys tied to plain numbers, four two-character code strings, and the list of item keys that
 * hold service names. Callers read each constant's value through getId or getNum.
 */
package app.autofill;

import com.lanretix.android.welsavio.R;

import java.util.ArrayList;
import java.util.List;

public abstract class UiConstants {
    /**
     * These four fields are public but not final, so any class can reassign them at run time.
     */
    public static String codeNone = "00";
    public static String codeFirst = "01";
    public static String codeSecond = "10";
    public static String codeBoth = "11";


    /**
     * Each constant stores one string resource id, read back with getId, so the label comes from
     * resources rather than from the constant name. EDIT and PASSWORD_EDIT share a screen in their
     * descriptions but point to different resources.
     */
    public enum ButtonId {
        /**
         * 権限設定画面:次へ
         */
        NEXT(R.string.button_next),
        /**
         * アカウント詳細・編集・保存画面:戻る
         */
        BACK(R.string.button_back),
        /**
         * アカウント詳細画面:編集
         */
        EDIT(R.string.button_edit),
        /**
         * アカウント詳細・編集・保存画面:削除
         */
        DELETE(R.string.button_delete),
        /**
         * アカウント編集・保存画面:保存
         */
        SAVE(R.string.button_save),
        /**
         * アカウント保存画面:キャンセル
         */
        CANCEL(R.string.button_cancel),
        /**
         * アカウント保存画面:保存する
         */
        PERMISSION_ON(R.string.button_permission_on),
        /**
         * アカウント保存画面:保存しない
         */
        PERMISSION_OFF(R.string.button_permission_off),
        /**
         * アカウント保存画面:この端末では次回から表示しない
         */
        SKIP(R.string.button_skip),
        /**
         * アカウント一覧メニュー画面:検索
         */
        SEARCH(R.string.button_search),
        /**
         * アカウント一覧メニュー画面:キャンセル
         */
        SEARCH_CANCEL(R.string.button_search_cancel),
        /**
         * アカウント一覧メニュー画面:検索確定
         */
        SEARCH_COMMIT(R.string.button_search_commit),
        /**
         * アカウント一覧画面:追加
         */
        PASSWORD_ADD(R.string.button_password_add),
        /**
         * アカウント詳細画面:編集
         */
        PASSWORD_EDIT(R.string.button_password_edit),
        /**
         * アカウント一覧・設定選択画面:メニュー
         */
        MENU_OPEN(R.string.button_menu_open),
        /**
         * アカウント一覧・詳細画面:パスワード自動入力機能について
         */
        AUTO_FILL_GUIDE(R.string.button_auto_fill_guide),
        /**
         * アカウント一覧メニュー画面:生体認証設定
         */
        AUTHENTICATION_CONFIG(R.string.button_authentication_config),
        /**
         * アカウント一覧メニュー画面:データのエクスポート
         */
        CSV_DATA_EXPORT(R.string.button_csv_data_export),
        /**
         * アカウント一覧メニュー画面:動作ログ
         */
        LOG_CONFIG(R.string.button_log_config),

        /**
         * アカウント詳細画面:ログインIDコピー
         */
        LOGIN_ID_COPY(R.string.button_login_id_copy),
        /**
         * アカウント詳細画面:パスワードコピー
         */
        PASSWORD_COPY(R.string.button_password_copy),
        /**
         * アカウント削除画面:削除確定
         */
        DELETE_COMMIT(R.string.button_delete_commit),
        /**
         * 権限設定画面:設定を確認する
         */
        OPEN_SETTING(R.string.button_open_setting),
        /**
         * アカウント一覧メニュー画面:エクスポート
         */
        CSV_DATA_EXPORT_COMMIT(R.string.button_csv_data_export_commit),
        /**
         * 動作ログ画面:ログ取得停止
         */
        LOG_PERMISSION_OFF(R.string.button_log_permission_off),
        /**
         * 動作ログ画面:ログ取得開始
         */
        LOG_PERMISSION_ON(R.string.button_log_permission_on),
        /**
         * 認証確認/認証結果（失敗・成功）画面:生体認証OK
         */
        AUTHENTICATION_SUCCESS(R.string.button_authentication_success);

        private final int id;

        ButtonId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Maps screens to string resources. AUTHENTICATION_CONFIG_LOCK_FIRST and
     * AUTHENTICATION_CONFIG_NO_LOCK_FIRST share the same resource, so getId alone cannot tell them
     * apart. NONE holds -1, which is no resource id, so its getId must not be passed to a resource
     * lookup.
     */
    public enum ScreenId {
        /**
         * 機能説明画面
         */
        FEATURE_DESCRIPTION(R.string.screen_feature_description),
        /**
         * 認証方式設定画面（初回）
         */
        AUTHENTICATION_CONFIG_FIRST(R.string.screen_authentication_config_first),
        /**
         * 認証ロック方式設定画面（初回）
         */
        AUTHENTICATION_CONFIG_LOCK_FIRST(R.string.screen_authentication_config_lock),
        /**
         * 認証ロック方式設定画面（初回以外）
         */
        AUTHENTICATION_CONFIG_NO_LOCK_FIRST(R.string.screen_authentication_config_lock),
        /**
         * 認証確認画面
         */
        AUTHENTICATION(R.string.screen_authentication),
        /**
         * 認証失敗
         */
        AUTHENTICATION_FAILURE(R.string.screen_authentication_failure),
        /**
         * アカウント一覧画面
         */
        ACCOUNT_LIST(R.string.screen_account_list),
        /**
         * 設定選択画面
         */
        ACCOUNT_LIST_MENU(R.string.screen_account_list_menu),
        /**
         * アカウント詳細画面
         */
        ACCOUNT_DETAIL(R.string.screen_account_detail),
        /**
         * アカウント詳細〜削除画面
         */
        ACCOUNT_DETAIL_DELETE(R.string.screen_account_detail_delete),
        /**
         * アカウント編集画面
         */
        ACCOUNT_EDIT(R.string.screen_account_edit),
        /**
         * アカウント追加サービス選択画面
         */
        ACCOUNT_ADD_SELECT(R.string.screen_account_add_select),
        /**
         * アカウント追加画面
         */
        ACCOUNT_ADD(R.string.screen_account_add),
        /**
         * パスワード自動入力機能について画面
         */
        AUTO_FILL_GUIDE(R.string.screen_auto_fill_guide),
        /**
         * 認証方式設定画面
         */
        AUTHENTICATION_CONFIG(R.string.screen_authentication_config),
        /**
         * アカウント情報のエクスポート画面
         */
        CSV_DATA_EXPORT(R.string.screen_csv_data_export),
        /**
         * 動作ログ画面
         */
        LOG_CONFIG(R.string.screen_log_config),
        /**
         * 生体認証ガイド画面
         */
        AUTHENTICATION_GUIDE(R.string.screen_authentication_guide),
        /**
         * 画面情報未設定
         */
        NONE(-1);

        private final int id;

        ScreenId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Separates a click from any other interaction, and each case has its own string resource.
     */
    public enum ClickType {
        CLICK(R.string.click_type_click),
        OTHER(R.string.click_type_other);

        private final int id;

        ClickType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Unlike the other enums, these values are plain numbers 40 to 43 rather than resource ids,
     * and getNum returns them.
     */
    public enum ItemKey {
        /**
         * 認証ロック状態
         */
        LOCK_STATE(40),
        /**
         * 登録済みID数
         */
        REGISTERED_ID(41),
        /**
         * サービス名
         */
        SERVICE_NAME(42),
        /**
         * サービス名（カンマ処理あり）
         */
        SERVICE_NAME_COMMA(43);

        private final int num;

        ItemKey(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }
    }

    /**
     * final fixes only the reference: the list is a mutable ArrayList. The static block fills it
     * once with the two service-name keys, so callers can test a key with contains.
     */
    public static final List<ItemKey> serviceNameKeys = new ArrayList<>();
    static {
        serviceNameKeys.add(ItemKey.SERVICE_NAME);
        serviceNameKeys.add(ItemKey.SERVICE_NAME_COMMA);
    }
}
