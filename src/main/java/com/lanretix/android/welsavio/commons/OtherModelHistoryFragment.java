/*
 * A history list page built on BaseHistoryPage, laid out like the device history page but with
 * simpler two-label rows. OtherModelHistoryFactory creates new fragments. inflateViewHolder builds
 * a ToolbarHolder from only the list and the toolbar. OtherModelHistoryAdapter picks holders by
 * view type, and onStart reports a screen view each time the page starts.
 */
package com.lanretix.android.welsavio.commons;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.LabelRowBinding2;
import app.ui.binding.ListScreenBinding;
import app.ui.binding.RootOnlyBinding;
import app.ui.binding.TwoLabelItemBinding;
import app.talrino.ButtonDialogFragment;

import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;

public class OtherModelHistoryFragment extends BaseHistoryPage {
	public static class OtherModelHistoryFactory extends TitledPage {
		public OtherModelHistoryFactory(ContextProvider with) {
			super(with);
		}

		@Override
		protected BaseHistoryPage createFragment() {
			return new OtherModelHistoryFragment();
		}
	}

	@Override
	protected ButtonDialogFragment.ViewHolder inflateViewHolder(LayoutInflater inflater, ViewGroup container) {
		ListScreenBinding binding = ListScreenBinding.inflate(inflater, container, false);

		// Both text-view slots are null here because this layout supplies only the list and the
		// toolbar.
		return new ToolbarHolder(binding.getRoot(), binding.recyclerView, null, null, null, binding.toolbarBinding.getRoot());
	}

	public static class OtherModelHistoryAdapter extends HistoryState {
		public OtherModelHistoryAdapter(BRHistoryInfo history, String title) {
			// Passes false to HistoryState, where DeviceHistoryAdapter passes true.
			super(history, title, false);
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;

			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// View type 0 is the title row, 2 is a padding row, and any other value is a two-label
			// item row.
			switch (viewType) {
				case 0:
					LabelRowBinding2 binding = LabelRowBinding2.inflate(inflater, parent, false);
					holder = new TitleHolder(binding.getRoot(), binding.labelText, title);
					break;

				case 2:
					holder = new PaddingHolder(RootOnlyBinding.inflate(inflater, parent, false).getRoot());
					break;

				default:
					holder = new OtherModelItemHolder(TwoLabelItemBinding.inflate(inflater, parent, false));
					break;
			}

			return holder;
		}
	}

	private static class OtherModelItemHolder extends HistoryItemHolder {
		public OtherModelItemHolder(TwoLabelItemBinding binding) {
			// bind is not overridden, so the base HistoryItemHolder fills the two labels and these
			// rows get no selection control or detail line.
			super(new ItemViews(binding.getRoot(), binding.labelTwo, binding.labelOne));
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every onStart, including a return from the background, so one visit can log more
		// than one screen view.
		AnalyticsTracker.trackScreenView("\u30c7\u30fc\u30bf\u304a\u9810\u304b\u308a\u72b6\u6cc1_\u4ed6\u306e\u6a5f\u7a2e\u3067\u9810\u3051\u305f\u30c7\u30fc\u30bf\u3092\u78ba\u8a8d\u3059\u308b_\u5c65\u6b74\u78ba\u8a8d");
	}
}
