/*
 * Decides whether the app behind a calling uid may use the service. enforcePermission maps the uid
 * to a package name and accepts the app's own package directly. Any other package is checked
 * against a HashKeyRegistry that is filled on first use from the name and value pairs of
 * getPermissionGroups.
 */
package com.lanretix.android.welsavio.services;

import access.ArchiveFilter;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.HashKeyRegistry;
import com.lanretix.android.welsavio.commons.StringUtils;

public abstract class PermissionCheckService
    extends Service {

    private static final String TAG = "y";
    protected String callerPackage = null;

    private HashKeyRegistry permissionChecker = null;

    /**
     * Every value of each group is added under that group's name.
     */
    private void initPermissionChecker() {
        permissionChecker = new HashKeyRegistry();

        for (final ArchiveFilter.Group group : getPermissionGroups()) {
            final String appName = group.getName();
            for (final String signature : group.getValues()) {
                permissionChecker.addKey(appName, signature);
            }
        }
    }

    protected abstract ArchiveFilter.Group[] getPermissionGroups();

    private boolean
            isPermitted(final Context context,
                            final String packageName) {
        // The registry is built on the first check, so groups returned later by
        // getPermissionGroups are not seen.
        if (permissionChecker == null) {
            initPermissionChecker();
        }

        return permissionChecker.verify(context, packageName);
    }

    /**
     * Several packages can share a uid; the first non-empty name is used, and null is returned
     * when there is none or the lookup throws.
     */
    private String getPackageNameFromUid(final int uid) {
        final PackageManager pm = getPackageManager();
        try {
            final String[] packageNames = pm.getPackagesForUid(uid);
            if (packageNames != null) {
                for (final String name : packageNames) {
                    if (StringUtils.isNotEmpty(name)) {
                        return name;
                    }
                }
            }
        } catch (final Exception e) {
            DebugLog.error(TAG, "[getPackageNameFromUid]", e);
        }
        return null;
    }

    /**
     * Leaves the resolved name in callerPackage for subclasses to read. A uid with no usable
     * package name is refused.
     */
    protected boolean enforcePermission(final int uid) {
        callerPackage = getPackageNameFromUid(uid);
        DebugLog.debug(TAG, "[enforcePermission] pkg = " + callerPackage);
        if (StringUtils.isEmpty(callerPackage)) {
            return false;
        }

        if (callerPackage.equals("com.lanretix.android.welsavio")) {
            return true;
        } else {
            return isPermitted(this.getApplicationContext(),
                callerPackage);
        }
    }

}
