/*
 * Carries sign-in options as Api.ApiOptions, with one shared DEFAULT built in the static block.
 * Every field is fixed to false or null whatever arguments reach the constructor, so all instances
 * hold the same values. Accordingly, equals returns true for any two SignInOptions, and hashCode
 * returns the same value for each.
 */
package signin;

public final class SignInOptions implements com.google.android.gms.common.api.Api.ApiOptions
{

    /**
     * Built once at class load with all-false and null arguments.
     */
    public static final SignInOptions DEFAULT;
    private final boolean forceRefresh;
    private final boolean requestIdToken;
    private final String serverClientId;
    private final boolean requestEmail;
    private final boolean requestProfile;
    private final String hostedDomain;
    private final String accountName;
    private final Long expiration;
    private final Long timeout;

    SignInOptions(boolean flag, boolean flag1, String s, boolean flag2, String s1, String s2, boolean flag3, Long long1, Long long2, Object marker)
    {
        forceRefresh = false;
        requestIdToken = false;
        serverClientId = null;
        requestEmail = false;
        requestProfile = false;
        hostedDomain = null;
        accountName = null;
        expiration = null;
        timeout = null;
    }

    static 
    {
        DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
    }

    /**
     * Identity and type checks run first, and any object that is not a SignInOptions gives false;
     * the remaining comparisons are between nulls.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if(obj == this) {
            return true;
        }
        if(!(obj instanceof SignInOptions)) {
            return false;
        }
        obj = (SignInOptions)obj;
        boolean flag = ((SignInOptions) (obj)).forceRefresh;
        return com.google.android.gms.common.internal.Objects.equal(null, null) && com.google.android.gms.common.internal.Objects.equal(null, null) && com.google.android.gms.common.internal.Objects.equal(null, null) && com.google.android.gms.common.internal.Objects.equal(null, null) && com.google.android.gms.common.internal.Objects.equal(null, null);
    }

    /**
     * Hashes a fixed array that matches the field order, four false values and five nulls in
     * total.
     */
    @Override
    public final int hashCode()
    {
        Boolean boolean1 = Boolean.valueOf(false);
        return com.google.android.gms.common.internal.Objects.hashCode(new Object[] {
            boolean1, boolean1, null, boolean1, boolean1, null, null, null, null
        });
    }

}
