package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;

/**
 * Base of the cloud trash screen: a toolbar activity that names the database hash its trash
 * lists are read from.
 */
public abstract class CloudTrashBaseActivity extends ToolbarActivity {

    public abstract String getDbHash();
}
