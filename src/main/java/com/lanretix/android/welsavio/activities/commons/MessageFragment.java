/*
 * Shows a full-screen explanation of why access to the removable storage volume is needed, worded
 * for a STORE, RESTORE or DELETE message type, and lets the user start the system volume-access
 * request. show() adds the fragment over the activity content with a back-stack entry and records
 * the caller's request code. onCreateView builds the text and looks up the result callback. A
 * granted, writable tree URI is persisted and saved to StorageVolumePrefs before dismiss reports
 * success; the back key and toolbar back report a refusal.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.SettingsItemBinding;
import app.contacts.BaseStorageUtility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.preferences.StorageVolumePrefs;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.io.File;
import com.lanretix.android.welsavio.R;

public class MessageFragment extends BaseScreenFragment implements DataDefenderToolbar.ToolbarListener {
    private static final String TAG = MessageFragment.class.getSimpleName();

    /**
     * show() writes the MessageType under this key and onCreate reads it back, so both must use
     * this same constant.
     */
    private final static String EXTRA_MASSAGE_TYPE_KEY = "extra_massage_type";

    public enum MessageType {
        STORE,
        RESTORE,
        DELETE
    }

    private MessageType messageType;
    SettingsItemBinding binding = null;
    /**
     * Stays null unless findCallback finds a ResultCallback; while null, dismiss and a successful
     * grant notify no one.
     */
    private StorageAccessFragment.ResultCallback callback = null;


    private void onRequestClick(View view) {
        requestVolumeAccess();
    }

    /**
     * Prefers the target fragment, then the host activity; show() sets a null target, so only an
     * activity implementing ResultCallback can be found that way.
     */
    private void findCallback() {
        Fragment targetFragment = getTargetFragment();

        if (targetFragment instanceof StorageAccessFragment.ResultCallback) {
            callback = (StorageAccessFragment.ResultCallback) targetFragment;
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof StorageAccessFragment.ResultCallback) {
            callback = (StorageAccessFragment.ResultCallback)activity;
        }
    }

    /**
     * The null target only carries requestCode, which dismiss hands back through
     * getTargetRequestCode; the back-stack entry is what dismiss later pops.
     */
    public static void show(MessageType messageKey, FragmentManager fragmentManager, int requestCode) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MASSAGE_TYPE_KEY, messageKey);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(null, requestCode);
        fragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Acts only on ACTION_DOWN, so one back press, which also sends ACTION_UP, dismisses once;
     * other keys keep their default handling.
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
     * Derives the storage UUID from the removable SD backup path and requests access to that
     * volume with code 10, which onActivityResult matches; any exception is logged and the screen
     * stays open.
     */
    void requestVolumeAccess() {
        try {
            if (null == getActivity()) return;
            Context context = getContext();
            if (null == context) return;
            File file = new File(BaseStorageUtility.getRemovableSDBackupPath(context));

            Intent intent = BaseStorageUtility.getVolumeIntent(context, BaseStorageUtility.getStorageUuid(file));
            startActivityForResult(intent, 10);
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A code-10 result is handled only when it is OK, has a URI and a context, and checkRoot
        // accepts it; otherwise it falls through to the superclass.
        if (requestCode == 10) {
            Uri uri = data == null ? null : data.getData();
            Logger.debug("uri = " + uri);
            Context context = getContext();
            if (resultCode == Activity.RESULT_OK && uri != null && context != null && BaseStorageUtility.checkRoot(context, uri, false) ) {
                DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
                Logger.debug("documentFile=" + (documentFile == null ? null : documentFile.getUri()));
                // An unusable or read-only tree ends handling without dismissing or calling super.
                if (documentFile == null || !documentFile.canWrite()) {
                    return;
                }

                // Both read and write flags are taken so the grant survives restarts and the saved
                // URI stays usable.
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                StorageVolumePrefs.create(context).saveUri(uri);
                if (null != callback) {
                    FragmentManager manager = getFragmentManagerSafely();
                    if (manager != null) {
                        // Removes this fragment directly; dismiss then also pops the entry added
                        // by show().
                        manager.beginTransaction().remove(MessageFragment.this).commit();
                    } else {
                        Logger.logStack(new Throwable(), "fragmentManager is null");
                    }
                    dismiss(true);
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (null != args)
            messageType = (MessageType)args.getSerializable(EXTRA_MASSAGE_TYPE_KEY);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = SettingsItemBinding.inflate(inflater, container, false);
        setToolbarHolder(new ToolbarHolder(binding.toolbar.getRoot(), null));

        View view = binding.getRoot();
        // The root view needs focus for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(keyListener);

        DataDefenderToolbar toolbar = setupToolbar();
        // Without a toolbar the view is returned before the text, the request button and
        // findCallback are set up, so callback stays null.
        if (toolbar == null) return view;
        toolbar.setRefreshButtonVisible(false);
        toolbar.setTitle(R.string.storage_access_title);
        toolbar.setOnToolbarListener(this);

        int messageKey;

        if (null == messageType) {
            messageType = MessageType.STORE;
        }

        // For example RESTORE selects message_text_3, while STORE or any other value selects
        // message_text_4; message_text is appended and the whole is parsed as HTML.
        switch (messageType) {
            case RESTORE:
                messageKey = R.string.message_text_3;
                break;
            case DELETE:
                messageKey = R.string.message_text_2;
                break;
            default:
                messageKey = R.string.message_text_4;
                break;
        }


        String message = getString(messageKey) + getString(R.string.message_text);
        binding.messageText.setText(Html.fromHtml(message));

        binding.requestButton.setOnClickListener(this::onRequestClick);

        findCallback();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onToolbarButtonClicked(DataDefenderToolbar.ToolbarButton buttonType) {
        switch (buttonType){
            case BACK:
                dismiss(false);
                break;
        }
    }

    /**
     * Notifies the callback first with the request code given to show() and the outcome, then pops
     * the back stack; the callback is told even without a fragment manager.
     */
    protected void dismiss(boolean granted) {

        if (null != callback) {
            callback.onResult(getTargetRequestCode(), granted);
        }
        FragmentManager manager = getFragmentManagerSafely();
        if (manager != null) {
            manager.popBackStack();
        }
    }
}
