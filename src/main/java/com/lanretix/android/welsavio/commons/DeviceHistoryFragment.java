/*
 * Shows a list of history entries that includes device details, built on BaseHistoryPage.
 * DeviceHistoryFactory supplies a new fragment for the titled page. inflateViewHolder wraps the
 * content layout in a ToolbarHolder. DeviceHistoryAdapter picks a holder for each view type, and
 * DeviceHistoryItemHolder fills each row, adding a selection control and a device description
 * line.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ContentScreenBinding;
import app.ui.binding.LinearItemBinding;
import app.ui.binding.RootOnlyBinding;
import app.ui.binding.TargetHistorySelectBinding;
import app.talrino.ButtonDialogFragment;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;

public class DeviceHistoryFragment extends BaseHistoryPage {
	public static class DeviceHistoryFactory extends TitledPage {
		public DeviceHistoryFactory(ContextProvider with) {
			super(with);
		}

		@Override
		protected BaseHistoryPage createFragment() {
			// Returns a new fragment on each call, so pages made by one factory share no fragment
			// state.
			return new DeviceHistoryFragment();
		}
	}

	@Override
	protected ButtonDialogFragment.ViewHolder inflateViewHolder(LayoutInflater inflater, ViewGroup container) {
		ContentScreenBinding binding = ContentScreenBinding.inflate(inflater, container, false);

		// Passes the recycler view, both text views of the content layout and the toolbar root;
		// the third slot is left null.
		return new ToolbarHolder(binding.getRoot(), binding.recyclerView, null, binding.secondText, binding.firstText, binding.toolbarBinding.getRoot());
	}

	public static class DeviceHistoryAdapter extends HistoryState {
		public DeviceHistoryAdapter(BRHistoryInfo history, String title) {
			// Passes true to HistoryState, where OtherModelHistoryAdapter passes false for the
			// same argument.
			super(history, title, true);
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;

			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// View type 0 is the title row showing the adapter's title, 2 is a padding row, and
			// any other value is an item row.
			switch (viewType) {
				case 0:
					LinearItemBinding binding = LinearItemBinding.inflate(inflater, parent, false);
					holder = new TitleHolder(binding.getRoot(), binding.textView, title);
					break;

				case 2:
					holder = new PaddingHolder(RootOnlyBinding.inflate(inflater, parent, false).getRoot());
					break;

				default:
					holder = new DeviceHistoryItemHolder(TargetHistorySelectBinding.inflate(inflater, parent, false));
					break;
			}

			return holder;
		}
	}

	private static class DeviceHistoryItemHolder extends HistoryItemHolder {
		private final TargetHistorySelectBinding binding;

		public DeviceHistoryItemHolder(TargetHistorySelectBinding binding) {
			super(new ItemViews(binding.getRoot(), binding.subtitleView, binding.titleView));

			this.binding = binding;
		}

		@Override
		public void bind(BRHistoryInfo.History history, boolean showCheck, final View.OnClickListener listener) {
			super.bind(history, showCheck, listener);

			// With a listener, both the row and the radio button forward clicks and the checked
			// state follows showCheck. With a null listener, the radio button is hidden and this
			// method sets no click listener.
			final View root = binding.getRoot();
			if (listener != null) {
				root.setOnClickListener(listener);
				binding.secondRadioButton.setOnClickListener(listener);
				binding.itemView.setChecked(showCheck);
			} else {
				binding.secondRadioButton.setVisibility(View.GONE);
			}

			final Context rootContext = root.getContext();
			final Resources res = rootContext.getResources();
			TextView detailView = binding.detailView;
			// The detail line appears only when the entry has a non-empty device, and it shows
			// getDeviceName inserted into a string resource.
			if (StringUtils.isEmpty(history.getDevice())) {
				detailView.setVisibility(View.GONE);
			} else {
				detailView.setVisibility(View.VISIBLE);
				detailView.setText(res.getString(R.string.kddi_ai_os_history_proper_desc, history.getDeviceName(rootContext)));
			}
		}
	}
}
