/*
 * Serves as a base for fragments that list unnecessary media: onCreate opens the media DAO, and
 * the presenter adapter is refreshed 100 ms after each configuration change. handleApiError sorts
 * failed responses into three outcomes. Request code -100 with error E01101 gets a message dialog
 * whose OK closes the screen. Retryable responses trigger a token re-request, and other failures
 * get an error dialog. ApiTask subclasses store the response off the main thread, then recheck the
 * owner's activity and fragment before retrying, handling errors or calling onResult.
 * FetchUnnecessaryMediaTask runs a list request with the fragment's token and the socket timeout
 * and passes a successful payload to onFetched.
 */
package app.unnecessary;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.talrino.ErrorDialog;
import app.datamove.adapter.CursorMediaAdapter;

import com.lanretix.android.welsavio.activities.commons.AccountRequestFragment;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.UnnecessaryMediaListResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.UnnecessaryMediaListSynchronousRequest;
import com.lanretix.android.welsavio.db.UnnecessaryMediaDao;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.R;

/**
 * T is the adapter type held in presenter; getSettings exposes the preferences field from the
 * superclass so background tasks can read settings through SettingsProvider.
 */
public abstract class BaseTalriNoFragment<T extends CursorMediaAdapter> extends AccountRequestFragment implements SettingsProvider {
	/**
	 * Stays null until onCreate runs with a non-null context.
	 */
	protected UnnecessaryMediaDao database = null;
	/**
	 * Nothing in this class assigns it; refreshPresenter skips the refresh while it is null.
	 */
	protected T presenter = null;

	/**
	 * This runs from a delayed post, so the fragment may already be gone. It refreshes only while
	 * getActivity() is non-null and isAdded() holds.
	 */
	private void refreshPresenter() {
		if(getActivity() != null && isAdded()) {
			// Reads the field once into a local so the null check and the notify call use the same
			// reference.
			final CursorMediaAdapter adapter = presenter;
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Context context = getContext();
		if(context == null) {
			return;
		}
		// Passes the application context, not the fragment's own. When getContext() is null this step is
		// skipped and database stays null.
		database = UnnecessaryMediaDao.getInstance(context.getApplicationContext());
	}

	@Override
	protected boolean onDialogPositive(int requestCode, Bundle args) {
		if(getActivity() == null) {
			return false;
		}
		// Request code -100 is the one handleApiError gives the E01101 message dialog, with this
		// fragment as target, so its OK button closes the screen; other codes go to the
		// superclass.
		if(requestCode == -100) {
			goBack();
			return true;
		}
		return super.onDialogPositive(requestCode, args);
	}

	/**
	 * Closes the screen through goBack and always reports the request as handled.
	 */
	protected boolean finishWithResult() {
		goBack();
		return true;
	}

	@Override
	public WelsavioPreferences getSettings() {
		return preferences;
	}

	/**
	 * <p>
	 *     API のエラー応答を処理する。処理した場合は true を返す
	 * </p>
	 */
	protected boolean handleApiError(TalriNoApiResponse res, int requestCode, Bundle task) {
		// A null response counts as a failure and falls through; its code is then treated as null
		// below.
		if(res != null && res.isSuccess()) {
			return false;
		}
		// Without a fragment manager nothing below runs, neither a dialog nor a token retry, and
		// the error is reported as not handled.
		final FragmentManager fm = getFragmentManagerSafely();
		if(fm == null) {
			return false;
		}
		Context context;
		final String code = res == null? null: res.code;
		// Only E01101 on request code -100 gets this message dialog; its OK returns to
		// onDialogPositive, which calls goBack.
		if(requestCode == -100 && TalriNoApiResponse.ErrorCode.E01101.getCode().equals(code)) {
			MessageDialogFragment3.newMessagePositiveTargetInstance(R.string.base_talri_no_dialog_message, R.string.dialog_ok, this, requestCode).show(fm, MessageDialogFragment3.TAG);
			return true;
		}
		// Retryable responses ask for a fresh token, handing requestToken the original request
		// code and bundle.
		if(ErrorDialog.isRetryableResponse(res)) {
			requestToken(true, requestCode, task);
			return true;
		} else if((context = getContext()) != null) {
			ErrorDialog.newResponseDialog(context, res, this, requestCode).show(fm);
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The Handler is bound to the calling thread's looper, so the refresh runs on that thread
		// 100 ms later; refreshPresenter checks that the fragment is still attached by then.
		new Handler().postDelayed(() -> refreshPresenter(), 100L);
	}

	/**
	 * response is written in doInBackground and read later on the main thread. Results are
	 * delivered only while the owner's fragment is a BaseTalriNoFragment and N() is non-null.
	 */
	protected abstract static class ApiTask extends AsyncTask<Void, Void, Boolean> {
		protected final ActivityProvider owner;
		protected final SettingsProvider settingsHolder;
		protected int requestCode;
		protected Bundle args;
		/**
		 * Written on the background thread by subclasses; it may still be null when a result or
		 * cancellation is delivered.
		 */
		protected TalriNoApiResponse response = null;

		protected ApiTask(ActivityProvider owner, int requestCode, Bundle args) {
			this.owner = owner;
			// When owner does not implement SettingsProvider this stays null, and
			// FetchUnnecessaryMediaTask then fails without sending a request.
			this.settingsHolder = (owner instanceof SettingsProvider)? (SettingsProvider)owner: null;
			this.requestCode = requestCode;
			this.args = args;
		}

		@Override
		protected void onCancelled(Boolean result) {
			hideProgress();
			final Fragment fragment = owner.getActivityHelper();
			final androidx.fragment.app.FragmentActivity activity = owner.getActivity();
			if(activity != null && fragment instanceof BaseTalriNoFragment && fragment.isAdded()) {
				onResult(true, result != null && result, response);
			}
		}

		protected abstract void onResult(boolean cancelled, boolean result, TalriNoApiResponse response);

		@Override
		protected void onPostExecute(Boolean result) {
			// Progress is hidden first, even when the result is then dropped because the fragment
			// is gone.
			hideProgress();
			final Fragment fragment = owner.getActivityHelper();
			final androidx.fragment.app.FragmentActivity activity = owner.getActivity();
			if(activity != null && fragment instanceof BaseTalriNoFragment) {
				BaseTalriNoFragment<?> f = (BaseTalriNoFragment<?>) fragment;
				if(fragment.isAdded()) {
					// On failure, a retryable response with a non-null code clears the fragment's
					// token and requests a new one, returning before onResult; any other failure
					// goes to handleErrorResponse and onResult still runs with result false.
					if(!result) {
						if(response != null && response.code != null && ErrorDialog.isRetryableResponse(response)) {
							f.token = null;
							f.requestToken(true, requestCode, args);
							return;
						}
						handleErrorResponse(response, requestCode, args);
					}
					onResult(false, result, response);
				}
			}
		}

		protected abstract void hideProgress();
		/**
		 * Calls dismissSafely on the fragment before handleApiError may show a dialog or
		 * re-request a token; unlike onPostExecute it does not check isAdded.
		 */
		protected void handleErrorResponse(TalriNoApiResponse response, int requestCode, Bundle args) {
			final BaseScreenFragment fragment = owner.getActivityHelper();
			final androidx.fragment.app.FragmentActivity activity = owner.getActivity();
			if(activity != null && fragment instanceof BaseTalriNoFragment) {
				BaseTalriNoFragment<?> f = (BaseTalriNoFragment<?>) fragment;
				f.dismissSafely();
				f.handleApiError(response, requestCode, args);
			}
		}

		@Override
		protected void onCancelled() {
			hideProgress();
			final Fragment fragment = owner.getActivityHelper();
			final androidx.fragment.app.FragmentActivity activity = owner.getActivity();
			if(activity != null && fragment instanceof BaseTalriNoFragment && fragment.isAdded()) {
				onResult(true, false, response);
			}
		}
	}

	/**
	 * Subclasses fill in the list request in buildRequest and consume a successful payload in
	 * onFetched, which is called from doInBackground and so runs off the main thread.
	 */
	protected abstract static class FetchUnnecessaryMediaTask extends ApiTask {

		protected FetchUnnecessaryMediaTask(ActivityProvider owner, int requestCode, Bundle args) {
			super(owner, requestCode, args);
		}

		abstract UnnecessaryMediaListSynchronousRequest buildRequest(UnnecessaryMediaListSynchronousRequest request);
		abstract void onFetched(UnnecessaryMediaListResponse.Response response);

		@Override
		protected Boolean doInBackground(Void... voids) {
			// The owner is checked before the request so nothing is sent once the activity is gone
			// or the fragment is not a BaseTalriNoFragment.
			final androidx.fragment.app.FragmentActivity activity = owner.getActivity();
			final Fragment fragment = owner.getActivityHelper();
			if(activity == null || !(fragment instanceof BaseTalriNoFragment)) {
				return false;
			}
			BaseTalriNoFragment<?> f = (BaseTalriNoFragment<?>) fragment;
			if(settingsHolder == null) {
				return false;
			}
			final UnnecessaryMediaListResponse response;
			try {
				// Uses the fragment's current token and the socket timeout from settings; any
				// Throwable from building or running the request is logged and reported as
				// failure, leaving response null.
				final UnnecessaryMediaListSynchronousRequest req = new UnnecessaryMediaListSynchronousRequest(f.token, settingsHolder.getSettings().getSocketTimeout());
				response = buildRequest(req).run();
			} catch(Throwable e) {
				Logger.error(e);
				return false;
			}
			// Rechecked after the blocking call because the activity or fragment may have gone
			// while it ran; the response is then dropped without being stored.
			final androidx.fragment.app.FragmentActivity currentActivity = owner.getActivity();
			final Fragment currentFragment = owner.getActivityHelper();
			if(currentActivity == null || !(currentFragment instanceof BaseTalriNoFragment)) {
				return false;
			}
			if(response != null) {
				// Stored before the success check so onPostExecute can inspect a failed response
				// for a retry or an error dialog.
				this.response = response;
				if(response.isSuccess()) {
					final UnnecessaryMediaListResponse.Response res = response.getResponse();
					// A successful response without a payload still counts as failure.
					if(res != null) {
						onFetched(res);
						return true;
					}
				}
			}
			return false;
		}
	}
}
