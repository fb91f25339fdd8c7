package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretix.android.welsavio.preferences.ModuleInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;

/**
 * Abstract base for a target row; a subclass must call bindHolder before any view update has an
 * effect.
 */
public abstract class TargetSelectItemViewBase extends LinearLayout {

	protected BRInfo brInfo;

	ViewHolder holder = null;
	
	protected ModuleInfo target;

	public TargetSelectItemViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TargetSelectItemViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void bindHolder(ViewHolder holder) {
		this.holder = holder;
	}

	/**
	 * The target is stored even without a holder, but the icon and name are written only when a
	 * holder exists, and binding a holder later does not refresh them.
	 */
	protected void setTarget(ModuleInfo target) {
		this.target = target;
		if(holder != null) {
			holder.iconView.setImageResource(getIconResource(target));
			holder.nameView.setText(target.getName());
		}
	}
	
	/**
	 * Subclasses can override this to show a different icon for the same target.
	 */
	protected int getIconResource(ModuleInfo target) {
		return target.getIcon();
	}

	/**
	 * indentView and dividerView may be null and are checked. The indent is removed entirely,
	 * while the divider keeps its space but is not drawn.
	 */
	public void resetViews() {
		if(holder == null)
			return;
		
		if(holder.indentView != null)
			holder.indentView.setVisibility(GONE);
		if(holder.dividerView != null)
			holder.dividerView.setVisibility(INVISIBLE);
	}
	
	public BRInfo getBRInfo() {
		return brInfo;
	}
	
	public ModuleInfo getTarget() {
		return target;
	}

	public void setBRInfo(BRInfo brInfo) {
		this.brInfo = brInfo;
	}
	
	/**
	 * Also stops the holder's root from taking clicks, so a disabled row cannot be tapped.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(holder != null) {
			holder.root.setEnabled(enabled);
			holder.root.setClickable(enabled);
		}
	}
	
	/**
	 * INVISIBLE keeps the indent's width as blank space, and GONE removes it.
	 */
	public void setIndent(boolean indent) {
		if(holder == null)
			return;

		if(holder.indentView != null)
			holder.indentView.setVisibility(indent ? INVISIBLE: GONE);
	}
	
	/**
	 * Takes a string resource id; the overload below takes text.
	 */
	protected void setTextStateString(int resId) {
		if (holder == null) {
			return;
		}
		holder.stateView.setText(resId);
	}


	protected void setTextStateVisibility(int visibility) {
		if (holder == null) {
			return;
		}
		holder.stateView.setVisibility(visibility);
	}

	protected void setTextStateString(CharSequence string) {
		if (holder == null) {
			return;
		}
		holder.stateView.setText(string);
	}

	/**
	 * Passes the subclass's views to the base class. Only indentView and dividerView are
	 * null-checked before use; root, iconView, nameView and stateView are used directly.
	 */
	protected static class ViewHolder {

		final View root;
		final View indentView;
		final View dividerView;
		final ImageView iconView;
		final TextView nameView;
		final TextView detailView;
		final TextView labelView;
		TextView stateView;
		
		public ViewHolder(View root, View indentView, View dividerView, ImageView iconView, TextView nameView, TextView detailView, TextView labelView, TextView stateText) {
			this.root = root;
			this.indentView = indentView;
			this.dividerView = dividerView;
			this.iconView = iconView;
			this.nameView = nameView;
			this.detailView = detailView;
			this.labelView = labelView;
			this.stateView = stateText;
		}
	}
	
}
