package access;

/**
 * The caller groups of the bound services. The source holds no registered values for them, so
 * each group admits nobody; the services still admit the app itself (PermissionCheckService).
 */
public enum PermissionGroups implements ArchiveFilter.Group {
    COMMON,
    BRIDGE;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String[] getValues() {
        return new String[0];
    }
}
