/*
 * Asks the user to grant access to the removable SD volume, explains which action needs it, and
 * reports the outcome to a ResultCallback. show() adds the screen with a back-stack entry and the
 * caller's request code. onCreate reads the action, finds the callback, schedules the content
 * reveal and, on first creation only, calls requestAccess to launch the system volume-access
 * request. onActivityResult persists a granted URI in StorageVolumePrefs and dismisses, or
 * re-enables the buttons after a refusal so the user can retry or cancel. dismiss sends the
 * request code and result to the callback and pops the back stack.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.StorageAccessBinding;
import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.StorageVolumePrefs;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.lanretix.android.welsavio.R;

public class StorageAccessFragment extends BaseScreenFragment implements DataDefenderToolbar.ToolbarListener {
    private static final String TAG = StorageAccessFragment.class.getSimpleName();

    /**
     * action receives the request code the caller passed to show(), not the requestAction value.
     */
    public interface ResultCallback {
        void onResult(int action, boolean granted);
    }

    private final static String EXTRA_REQUEST_ACTION_KEY = "extra_request_action_key";
    /**
     * Values 1 to 5 choose the explanatory text in onCreateView; 1000 and 2000 are this screen's
     * own startActivityForResult codes.
     */
    private final static int REQUEST_SAVE   = 1;
    private final static int REQUEST_RESTORE = 2;
    private final static int REQUEST_DELETE = 3;
    private final static int REQUEST_ANSWER = 4;
    private final static int REQUEST_REPLY  = 5;
    private final static int REQUEST_ACCESS_PERMISSION = 1000;
    private final static int REQUEST_SYSTEM_SETTINGS = 2000;
    private int requestAction;
    StorageAccessBinding binding = null;
    /**
     * Stays null unless findCallback finds an implementer; while null, results are dropped.
     */
    private ResultCallback callback = null;

    public static void show(FragmentManager fragmentManager, int requestAction, int requestCode) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_REQUEST_ACTION_KEY, requestAction);
        StorageAccessFragment fragment = new StorageAccessFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(null, requestCode);
        fragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Whatever the settings screen returns, onActivityResult responds by calling requestAccess
     * again.
     */
    private void openStorageSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.STORAGE_VOLUME_ACCESS_SETTINGS");
        startActivityForResult(intent, REQUEST_SYSTEM_SETTINGS);
    }

    /**
     * Reports first, then pops the back-stack entry added by show(); without a fragment manager
     * the screen stays but the callback has already been told.
     */
    protected void dismiss(boolean granted) {
        if (null != callback) {
            callback.onResult(getTargetRequestCode(), granted);
        }
        FragmentManager manager = getFragmentManagerSafely();
        if (manager == null) return;
        manager.popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean granted = false;
        // Any request code other than these two falls through to dismiss(false).
        if (requestCode == REQUEST_SYSTEM_SETTINGS) {
            requestAccess();
            return;
        } else if (requestCode == REQUEST_ACCESS_PERMISSION) {
            Context context = getContext();
            ContentResolver resolver = context == null ? null : context.getContentResolver();
            final Uri rootUri = data == null ? null : data.getData();
            // checkRoot is consulted only on API 29 and above, so on older versions any OK result
            // with a URI and a resolver counts as granted.
            Logger.debug("REQUEST_ACCESS_PERMISSION\n\tcontext=" + context +
                    "\n\tresolver=" + resolver +
                    "\n\tdata=" + data +
                    "\n\turi=" + rootUri);

            // 許可をもらえなかった
            if (resultCode != Activity.RESULT_OK
                    || rootUri == null
                    || resolver == null
                    || (StorageUtils.API_AT_LEAST_29 && !BaseStorageUtility.checkRoot(context, rootUri, false))) {

                // After a refusal the screen stays open: buttons are re-enabled and the root view
                // gets focus and the back-key listener.
                setButtonsEnabled(true);
                focusView(getView());
                return;
            }
            // INVISIBLE rather than GONE keeps a pending revealLayout from showing the content
            // again while the screen closes.
            if (null != binding) {
                binding.contentLayout.setVisibility(View.INVISIBLE);
            }
            // 許可を永続化する
            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            // Taking read and write flags keeps the grant across restarts, so the URI saved next
            // stays usable.
            resolver.takePersistableUriPermission(rootUri, takeFlags);
            StorageVolumePrefs.create(context).saveUri(rootUri);
            granted = true;
        }

        dismiss(granted);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A missing key yields REQUEST_SAVE; with no arguments requestAction stays 0, which
        // matches no case in onCreateView, so no message is set and sdcard stays empty.
        if (null != args)
            requestAction = args.getInt(EXTRA_REQUEST_ACTION_KEY, REQUEST_SAVE);

        findCallback();
        postReveal();

        // Only on first creation, so a recreated fragment does not relaunch the request; this runs
        // before onCreateView, so binding is still null here.
        if (null == savedInstanceState) {
            requestAccess();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = StorageAccessBinding.inflate(inflater, container, false);
        setToolbarHolder(new ToolbarHolder(null, null));

        DataDefenderToolbar toolbar = binding.toolbar.getRoot();
        toolbar.setTitle(R.string.storage_access_title);
        toolbar.setRefreshButtonVisible(false);
        toolbar.setOnToolbarListener(this);

        binding.confirmButton.setOnClickListener(this::onConfirmClick);
        binding.cancelButton.setOnClickListener(this::onCancelClick);

        String templete = getString(R.string.storage_access_templete);
        String sdcard = "";

        // Each action picks its own volume name; for example REQUEST_ANSWER formats the template
        // with storage_access_message_text first and storage_access_sdcard_3 second, while the
        // other cases repeat one name.
        switch (requestAction) {
            case REQUEST_SAVE:
                sdcard = getString(R.string.storage_access_sdcard);
                binding.messageText.setText(String.format(templete, sdcard, sdcard));
                break;
            case REQUEST_RESTORE:
                sdcard = getString(R.string.storage_access_sdcard_4);
                binding.messageText.setText(String.format(templete, sdcard, sdcard));
                break;
            case REQUEST_DELETE:
                sdcard = getString(R.string.storage_access_sdcard_2);
                binding.messageText.setText(String.format(templete, sdcard, sdcard));
                break;
            case REQUEST_ANSWER:
                sdcard = getString(R.string.storage_access_sdcard_3);
                binding.messageText.setText(String.format(templete, getString(R.string.storage_access_message_text), sdcard));
                break;
            case REQUEST_REPLY:
                sdcard = getString(R.string.storage_access_sdcard_5);
                binding.messageText.setText(String.format(templete, sdcard, sdcard));
                break;
            default:
                // 処理なし
                break;
        }

        String confirmTextTemplete = getString(R.string.storage_access_confirm_text_templete);
        binding.confirmButton.setText(String.format(confirmTextTemplete, sdcard));

        // Buttons start disabled while the request launched from onCreate is pending; the refusal
        // path and the error dialog re-enable them.
        setButtonsEnabled(false);

        // Below API 29 the guide text links its last match of storage_access_guide_text to the
        // storage settings; from API 29 on it is hidden.
        if (!StorageUtils.API_AT_LEAST_29) {
            String link = String.format(getString(R.string.storage_access_link), sdcard);
            binding.guideText.setText(linkifyText(link, getString(R.string.storage_access_guide_text)));
            binding.guideText.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        } else {
            binding.guideText.setVisibility(View.GONE);
        }

        return binding.getRoot();
    }

    /**
     * An empty removable SD path shows the error dialog at once.
     */
    public void requestAccess() {
        String rootPath = BaseStorageUtility.getRemovableSDPath();

        if (StringUtils.isEmpty(rootPath)) {
            showErrorDialog();
            return;
        }

        // Below API 24 nothing further happens: no request, no dialog and no dismissal.
        if (StorageUtils.API_AT_LEAST_24) {
            Context context = getContext();
            if (context == null) {
                return;
            }

            File rootDir = new File(rootPath);

            // On API 29 and above a volume that is already readable counts as granted at once.
            if (StorageUtils.API_AT_LEAST_29 && BaseStorageUtility.canReadStorage(context, rootDir)) {
                dismiss(true);
                return;
            }

            try {
                // Exceptions from building the intent (empty UUID or no intent) or from launching
                // it end in the error dialog.
                startActivityForResult(createVolumeAccessIntent(context, rootDir), REQUEST_ACCESS_PERMISSION);
            } catch (Throwable e) {
                showErrorDialog();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Re-enables the buttons so the user can retry or cancel; the dialog is skipped if no fragment
     * manager is available.
     */
    private void showErrorDialog() {
        setButtonsEnabled(true);
        MessageDialogFragment3 dialog = MessageDialogFragment3.newMessageInstance(R.string.storage_access_dialog);
        FragmentManager manager = getFragmentManagerSafely();
        if (manager == null) return;
        dialog.show(manager, null);
    }

    /**
     * Throws instead of returning null, so requestAccess's single catch handles every failure.
     */
    private static Intent createVolumeAccessIntent(Context context, File rootDir) throws Exception {
        String uuid = BaseStorageUtility.getStorageUuid(rootDir);

        if (StringUtils.isEmpty(uuid)) {
            throw new Exception("not exists uuid");
        }

        Intent intent = BaseStorageUtility.getVolumeIntent(context, uuid);

        if (null == intent) {
            throw new Exception("cannot create volume access intent:" + uuid);
        }

        return intent;
    }

    // Makes the last match of the pattern clickable, opening the storage settings.
    private SpannableString linkifyText(String text, String find) {
        // find is compiled as a regular expression, so special characters take regex meaning; if
        // nothing matches, start and end stay 0 and the span is empty.
        SpannableString ssb = new SpannableString(text);
        Pattern pattern = Pattern.compile(find);
        Matcher matcher = pattern.matcher(text);
        int start = 0;
        int end = 0;
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        }
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openStorageSettings();
            }
        };
        ssb.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Acts only on ACTION_DOWN so one back press dismisses once.
     */
    private boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss(false);
            return true;
        }

        return false;
    }

    private final View.OnKeyListener keyListener = this::onKey;

    /**
     * Disabling both buttons first keeps repeated taps from starting several requests.
     */
    private void onConfirmClick(View view) {
        setButtonsEnabled(false);
        requestAccess();
    }

    private void onCancelClick(View view) {
        dismiss(false);
    }

    /**
     * Only a GONE layout is revealed, so one made INVISIBLE after a grant stays hidden.
     */
    private void revealLayout() {
        if (null != binding) {
            if (binding.contentLayout.getVisibility() == View.GONE) {
                binding.contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Prefers the target fragment, then the host activity; show() sets a null target.
     */
    private void findCallback() {
        Fragment targetFragment = getTargetFragment();

        if (targetFragment instanceof ResultCallback) {
            callback = (ResultCallback) targetFragment;
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof ResultCallback) {
            callback = (ResultCallback) activity;
        }
    }

    /**
     * Handler() uses the calling thread's looper, here the one running onCreate; after 100 ms the
     * content is revealed if the view exists by then.
     */
    private void postReveal() {
        new Handler().postDelayed(StorageAccessFragment.this::revealLayout, 100L);
    }

    /**
     * Safe to call before onCreateView or after onDestroyView, when binding is null.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (null == binding) {
            return;
        }
        binding.confirmButton.setEnabled(enabled);
        binding.cancelButton.setEnabled(enabled);
    }

    /**
     * The back-key listener is attached only here, on the refusal path of onActivityResult.
     */
    private void focusView(@Nullable View view) {
        if (view == null) return;
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(keyListener);
    }

    @Override
    public void onToolbarButtonClicked(DataDefenderToolbar.ToolbarButton buttonType) {
        // Toolbar back reports a refusal just like the cancel button.
        switch (buttonType){
            case BACK:
                dismiss(false);
                break;
        }
    }
}
