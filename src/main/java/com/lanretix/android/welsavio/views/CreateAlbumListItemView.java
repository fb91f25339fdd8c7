/*
 * Shows a CloudAlbum's title in a list row. setAlbum stores the album and refreshes the title. The
 * Checkable methods keep no state, so isChecked returns false after any setChecked or toggle.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.AlbumItemBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;

public class CreateAlbumListItemView extends LinearLayout implements Checkable {
	AlbumItemBinding binding;

	public CreateAlbumListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreateAlbumListItemView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	private CloudAlbum album;

	private void updateTitle()
	{
		// No-op until onFinishInflate has bound the layout; a null album shows an empty title.
		if (binding == null)
			return;

		binding.titleView.setText(album == null ? "" : album.getTitle());
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		binding = AlbumItemBinding.bind(this);
	}

	public void setAlbum(CloudAlbum data)
	{
		this.album = data;

		updateTitle();
	}

	@Override
	public void setChecked(boolean checked)
	{

	}

	@Override
	public boolean isChecked()
	{
		return false;
	}

	@Override
	public void toggle()
	{

	}
}
