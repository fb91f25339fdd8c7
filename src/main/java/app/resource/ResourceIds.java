/*
 * Exposes one view id resource as a shared static constant.
 */
package app.resource;

import com.lanretix.android.welsavio.R;

public abstract class ResourceIds {

	public final static int resourceId = R.id.resource_id;
}
