package account.storage;

/**
 * Columns of the idpw.db tables (see AccountDatabaseHelper), used as keys of account maps and
 * to find a column in a cursor. BEFORE_SERVICE and BEFORE_ACCOUNT are map keys only: they carry
 * the values an update replaces. COUNT names the alias of a COUNT(*) query.
 */
public enum AccountColumn {
    AUID("auID"),
    SERVICE("service"),
    ACCOUNT("account"),
    REGIST_DATE("regist_date"),
    MANUAL_INPUT("manual_input_flg"),
    IDENTIFIER("identifier"),
    PASSWORD("password"),
    FREE_TEXT("free_text"),
    LOGIN_URL("login_url"),
    TMP_FLG("tmp_flg"),
    DELETE_FLG("delete_flg"),
    UPDATE("update_date"),
    SERVICE_ID("service_id"),
    SERVICE_NAME("service_name"),
    FIX_LOGIN_URL("fix_login_url"),
    INIT_LIST_FLAG("init_list_flag"),
    FAVICON_URL("favicon_url"),
    GET_DATE("get_date"),
    COUNT("count"),
    BEFORE_SERVICE("before_service"),
    BEFORE_ACCOUNT("before_account");

    private final String columnName;

    AccountColumn(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }
}
