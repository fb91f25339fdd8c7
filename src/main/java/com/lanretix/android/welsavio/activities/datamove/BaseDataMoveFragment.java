/*
 * Abstract base for data-move screens, a ToolbarActivity that must also implement TitleProvider.
 */
package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;

public abstract class BaseDataMoveFragment extends ToolbarActivity implements TitleProvider
{
	public BaseDataMoveFragment() {
		super();
	}

}
