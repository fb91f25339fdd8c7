/*
 * Shows a dialog that lists cloud albums so the user can pick a target album. When the dialog is
 * created, it reads the hash from its arguments, builds an AlbumListAdapter from the album cursor
 * of CloudAlbumDataManager for that hash, and puts the list into an AlertDialog with a cancel
 * button. Tapping a row dismisses the dialog and reports the album to the listener with canceled
 * false. The cancel button cancels the dialog, so onCancel reports canceled true with a null
 * album. The listener is held only in a field set by newInstance, not in the arguments bundle.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.ui.binding.AlbumItemBinding;
import app.ui.binding.FourTextBinding;
import app.ui.binding.ListLayoutBinding2;
import app.talrino.BaseDialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.commons.CloudAlbumDataManager;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.db.CloudMediaCache;
import com.lanretix.android.welsavio.views.CreateAlbumListItemView;

import java.util.ArrayList;

public class AlbumPickerDialogFragment extends BaseDialogFragment {

    /**
     * The list is fixed at construction. Position 0 is always the "no album" entry, created with a
     * null second argument, and the non-null albums read from the cursor follow in cursor order.
     */
    private static class AlbumListAdapter extends BaseAdapter {

        private final ArrayList<CloudAlbum> albums = new ArrayList<>();
        private final LayoutInflater inflater;

        @SuppressWarnings("TryFinallyCanBeTryWithResources")
        AlbumListAdapter(Context context, String hash) {
            super();
            inflater = LayoutInflater.from(context);
            CloudAlbumDataManager data = CloudAlbumDataManager.getInstance(context, hash);

            // Added before the cursor is read, so the list is never empty even when the cursor is
            // null or empty.
            albums.add(CloudAlbum.create(context.getString(R.string.cloud_no_album), null));
            try {
                Cursor thronCursor = data.getCursor();
                if (thronCursor != null) {
                    try {
                        if (thronCursor.moveToFirst()) {
                            CloudAlbum album;
                            do {
                                album = CloudMediaCache.readAlbum(thronCursor);
                                if (album != null) {
                                    albums.add(album);
                                }
                            } while (thronCursor.moveToNext());
                        }
                    } finally {
                        // Runs even when readAlbum throws, so the cursor is closed on every path
                        // once it has been obtained.
                        thronCursor.close();
                    }
                }
            } catch (Throwable e) {
                DebugLog.error(e);
            }   
        }   
        
        @Override 
        public CloudAlbum getItem(int position) {
            // Positions outside the list give null instead of throwing; getItemId turns that null
            // into -1.
            return (position >= 0 && position < albums.size()) ? albums.get(position) : null;
        }

        @Override
        public int getCount() {
            return albums.size();
        }           

        @Override
        public long getItemId(int position) {
            CloudAlbum album = getItem(position);
            return album == null ? -1 : album.getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            CreateAlbumListItemView itemView;
            // A recycled row is reused only when it already has the right view type. Otherwise a
            // new row is inflated without attaching it, since the list attaches the returned view
            // itself.
            if (view instanceof CreateAlbumListItemView) {
                itemView = (CreateAlbumListItemView) view;
            } else {
                AlbumItemBinding binding = AlbumItemBinding.inflate(inflater, parent, false);
                itemView = binding.getRoot();
            }
            itemView.setAlbum(getItem(position));
            return itemView;
        }

    }

    public interface OnAlbumSelectedListener {
        /**
         * When canceled is true, the album is null and isDefaultAlbum is false. On a row tap, a
         * null album counts as the default album.
         */
        void onSelected(boolean canceled, boolean isDefaultAlbum, CloudAlbum album);
    }

    public static final String FRAGMENT_TAG = "o";
    /**
     * Set only in onCreateDialog when an activity is present, and cleared in onDestroyView. Clicks
     * that arrive while it is null are ignored.
     */
    private ListLayoutBinding2 pickerBinding = null;
    private OnAlbumSelectedListener albumListener = null;

    public AlbumPickerDialogFragment() {
        super(false);
    }

    @Override
    protected void bindContent(FourTextBinding contentBinding) {

    }


    /**
     * Reads the album back from the list at the tapped position. The dialog is dismissed before
     * the listener is called, so the listener runs with the dialog already closing.
     */
    private void onItemClicked(final AdapterView parent, final View view, final int position, final long id) {
        if(pickerBinding == null){
            return;
        }
        CloudAlbum album = (CloudAlbum) pickerBinding.list.getItemAtPosition(position);
        // A null item or an album that reports itself as the default both give isDefaultAlbum
        // true.
        boolean isDefaultAlbum = (album == null || album.isDefaultAlbum());
        dismiss();
        if(albumListener != null){
            albumListener.onSelected(false, isDefaultAlbum, album);
        }
    }

    /**
     * Uses cancel instead of dismiss, so the dialog's cancel path runs onCancel and the listener
     * gets canceled true.
     */
    private static void onNegativeClick(DialogInterface dialog, int which) {
        DebugLog.debug("Negative");
        dialog.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pickerBinding = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(albumListener != null){
            albumListener.onSelected(true, false, null);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseBundle args = getArguments();
        // Missing arguments give a null hash, and a missing key gives an empty string. Either case
        // only logs a warning, and the adapter is still built with that value.
        String hash = args == null ? null : args.getString("extra_hash", "");
        if(StringUtils.isEmpty(hash)) {
            DebugLog.warn("hash null");
        }
        readRequestCode(savedInstanceState);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        alertDialogBuilder.setTitle(R.string.cloud_select_target_album);

        FragmentActivity activity = getActivity();
        // Without an activity, the dialog has only its title and cancel button and no list. In
        // that case item clicks are never wired.
        if (activity != null) {
            pickerBinding = ListLayoutBinding2.inflate(getLayoutInflater());

            AlbumListAdapter pickerAdapter = new AlbumListAdapter(activity, hash);
            pickerBinding.list.setAdapter(pickerAdapter);
            pickerBinding.list.setOnItemClickListener(this::onItemClicked);
            alertDialogBuilder.setView(pickerBinding.getRoot());
        }

        alertDialogBuilder.setNegativeButton(android.R.string.cancel, AlbumPickerDialogFragment::onNegativeClick);
        return alertDialogBuilder.create();
    }

    /**
     * The hash travels in the arguments under "extra_hash", which onCreateDialog reads back. The
     * request code goes to the target fragment, and the listener goes straight into the field.
     */
    public static AlbumPickerDialogFragment newInstance(String hash, Fragment parentFragment, int requestCode, OnAlbumSelectedListener albumListener){
        Bundle args = new Bundle();
        args.putString("extra_hash", hash);
        AlbumPickerDialogFragment f = new AlbumPickerDialogFragment();
        f.albumListener = albumListener;
        f.setTargetFragment(parentFragment, requestCode);
        f.setArguments(args);
        return f;
    }

}
