/*
 * Supplies per-app minimum version codes, indexed like MailAppRegistry.packageNames, and installs
 * them into the registry's static tables.
 */
package mail.backup;

public abstract class MailAppDefaults extends MailAppRegistry {
    private static final int[] normalVersionCodes2 = {
            10001,
            10001,
            1201
    };

    private static final int[] debugVersionCodes2 = {
            10212,
            10210,
            1201
    };

    private static final int[] permissionVersionCodes = {
            10057,
            10001,
            1201
    };

    /**
     * Run this before findInstalledIndex, getAppState or createIntent; those tables are null until
     * then.
     */
    public static void applyVersionCodes() {
        normalVersionCodes = normalVersionCodes2;
        debugVersionCodes = debugVersionCodes2;

        versionCodes = permissionVersionCodes;
    }
}
