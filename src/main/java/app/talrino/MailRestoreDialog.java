/*
 * Offers a single-choice list of mail backups to restore, and reports the pick or a cancel to the
 * fragment that opened it. newInstance stores the list, the default index and the caller as the
 * target fragment with a request code. onAttach asks that target for a listener. inflateBinding
 * fills the list and checks the default row. A click on the title reads the checked row, passes it
 * to the listener with the request code, and dismisses the dialog.
 */
package app.talrino;

import app.ui.binding.FourTextBinding;
import app.ui.binding.ListPanelBinding;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lanretix.android.ausdbackup.process.sdbackup.BRMail;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;

import java.util.ArrayList;
import com.lanretix.android.welsavio.R;

public class MailRestoreDialog extends BaseDialogFragment {
    public static final String TAG = "I";

    public interface MailSelectListener {
        void onRestoreSelected(final int requestCode, final BRMail.MailInfo mailInfo);
        void onCancelled(final int requestCode);
    }

    public interface ListenerProvider {
        MailSelectListener getMailSelectListener();
    }

    @Override
    protected void bindContent(FourTextBinding b) {
        // do nothing
    }

    private MailSelectListener listener = null;

    /**
     * The listener is found only when the target fragment implements ListenerProvider. Otherwise
     * both selection and cancel pass silently.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        Fragment parent = getTargetFragment();
        if (parent instanceof ListenerProvider) {
            listener = ((ListenerProvider) parent).getMailSelectListener();
        }
    }

    public MailRestoreDialog() {
        super(true);
    }

    ListPanelBinding listBinding = null;

    /**
     * Drops the binding so the views are not held after they are destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listBinding = null;
    }

    /**
     * Reports cancellation with the same request code the caller passed to newInstance.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener!=null) {
            listener.onCancelled(requestCode);
        }
    }

    /**
     * The caller becomes the target fragment, so onAttach can later find its listener and
     * requestCode can identify this request.
     */
    public static MailRestoreDialog newInstance(
        final ArrayList mailInfoList,
        final int defaultMailIndex,
        final Fragment caller,
        final int requestCode) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("mailInfoList", mailInfoList);
        args.putInt("pos", defaultMailIndex);
        MailRestoreDialog dialog = new MailRestoreDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(caller, requestCode);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the request code before the dialog is built, so callbacks after recreation
        // report the right code.
        readRequestCode(savedInstanceState);
        AnalyticsTracker.trackScreenView("データ移行_旧Eメールデータの復元選択画面");
        return new Dialog(getActivity(), R.style.MailRestoreDialogTheme);
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater, ViewGroup container) {
        listBinding = ListPanelBinding.inflate(inflater, container, false);

        // A missing arguments bundle gives an empty list.
        ArrayList mailInfoList = (getArguments() == null) ?
                                      new ArrayList<BRMail.MailInfo>() :
                                      getArguments().getParcelableArrayList("mailInfoList");

        final ListView listView = listBinding.list;

        // Single-choice mode makes getCheckedItemPosition return the one checked row. Each item's
        // text is its toString.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayAdapter adapter
            = new ArrayAdapter(getActivity(),
                              android.R.layout.simple_list_item_single_choice,
                              android.R.id.text1, mailInfoList);
        listView.setAdapter(adapter);
        int defaultMail = getArguments().getInt("pos", 0);
        // Checks the default row, so confirming without a tap restores that entry. For example,
        // pos 2 preselects the third backup.
        listView.setItemChecked(defaultMail, true);

        // The title view serves as the confirm control.
        listBinding.title.setOnClickListener(view -> {
            onMailChosen(listView, view);
        });

        return listBinding.getRoot();
    }

    private void onMailChosen(ListView listView, View view) {
        // The checked position indexes the same list the adapter was built from, so the item cast
        // matches the stored MailInfo objects.
        int pos = listView.getCheckedItemPosition();
        if(listener!=null) {
            listener.onRestoreSelected(requestCode,
                                       (BRMail.MailInfo) listView.getItemAtPosition(pos));
        }
        dismiss();
    }
}
