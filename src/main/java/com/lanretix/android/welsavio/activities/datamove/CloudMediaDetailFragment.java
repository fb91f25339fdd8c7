/*
 * Confirmation card fragment that shows one cloud media item. newInstance stores the item under
 * the "media" argument and sets the target fragment with request code 0, and inflateBinding reads
 * it back into the card's detail view before wiring up the confirm button.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.ui.binding.CardHeaderBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;

public class CloudMediaDetailFragment extends AbstractConfirmFragment {
	@Override
	protected View inflateBinding(LayoutInflater inflater, ViewGroup container) {
		CardHeaderBinding binding = CardHeaderBinding.inflate(inflater, container, false);
		Bundle args = getArguments();
		// Without arguments the detail view gets no media, but the button is still set up.
		if(args != null) {
			CloudBrowseMedia cloudMedia = (CloudBrowseMedia) args.getParcelable("media");
			binding.detail.getRoot().setCloudMedia(cloudMedia);
		}
		setupConfirmButton(binding.textView);
		return binding.getRoot();
	}

	public static CloudMediaDetailFragment newInstance(Fragment target, CloudBrowseMedia data) {
		Bundle args = new Bundle();
		args.putParcelable("media", data);

		CloudMediaDetailFragment fragment = new CloudMediaDetailFragment();
		fragment.setArguments(args);
		fragment.setTargetFragment(target, 0);
		return fragment;
	}
}
