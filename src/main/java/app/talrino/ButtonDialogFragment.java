/*
 * Shows a full-screen dialog with a message, a RecyclerView list and up to two buttons, set up
 * through a Builder subclass. build() writes the message, button texts and request code into the
 * arguments, sets the target fragment, and hands over a SelectableAdapter directly rather than
 * through the Bundle. onCreateView inflates the views, and bindContent fills them from the
 * arguments, keeping the positive button disabled until the adapter reports a selection through
 * its EnabledListener. Clicks dismiss the dialog and report to a ButtonListener from the target
 * fragment or host activity; the positive click passes along the subclass's getResult().
 */
package app.talrino;

import app.ui.binding.ButtonDialogBinding;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.ContextProvider;
import com.lanretix.android.welsavio.commons.StringUtils;

abstract public class ButtonDialogFragment extends DialogFragment {
    /**
     * Found in onAttach. The target fragment wins when it supplies a non-null listener; otherwise
     * the activity is asked.
     */
    private ButtonListener listener;
    protected Bundle arguments;
    /**
     * Copied from the arguments in bindContent; it stays 0 when there are no arguments.
     */
    private int requestCode = 0;
    /**
     * Supplied by the builder through attachAdapter and not kept in saved state.
     */
    protected SelectableAdapter adapter;

    public interface ListenerHolder {
        ButtonListener getButtonListener();
    }

    public interface ButtonListener {
        void onPositive(int requestCode, @Nullable Object result);
        void onNegative();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        final Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof ListenerHolder) {
            listener = ((ListenerHolder) targetFragment).getButtonListener();
            if (listener != null) {
                return;
            }
        }

        final FragmentActivity activity = getActivity();
        if (activity instanceof ListenerHolder) {
            listener = ((ListenerHolder) activity).getButtonListener();
        }
    }

    private void onPositiveClick(View v) {
        dismiss();
        // getResult() is read after dismiss(); a missing listener just drops the result.
        final Object result = getResult();
        if (listener == null) {
            return;
        }
        listener.onPositive(requestCode, result);
    }

    /**
     * Protected so subclasses can report a negative outcome without a button click; the dialog is
     * dismissed before the listener is told.
     */
    protected void notifyNegative() {
        dismiss();
        setFullSize();

        if (listener == null) {
            return;
        }
        listener.onNegative();
    }

    private void onNegativeClick(View v) {
        notifyNegative();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewHolder viewHolder = inflateViewHolder(inflater, container);
        bindContent(viewHolder);
        return viewHolder.root;
    }

    protected abstract Object getResult();

    protected abstract void setFullSize();

    @Override
    public void onResume() {
        super.onResume();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                final WindowManager.LayoutParams attr = window.getAttributes();
                attr.width = WindowManager.LayoutParams.MATCH_PARENT;
                attr.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attr);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field because bindContent reads it when the view is built.
        arguments = getArguments();
        // The adapter is not saved with the fragment, so one the framework recreates has none: it
        // is closed rather than shown with an empty list.
        if (savedInstanceState != null && adapter == null) {
            dismiss();
        }
        return new Dialog(getActivity(), R.style.AppTheme_Dialog);
    }

    public static class ViewHolder {
        final View root;
        final RecyclerView recyclerView;
        final TextView messageView;
        final TextView positiveButton;
        final TextView negativeButton;

        public ViewHolder(View root,
                   RecyclerView recyclerView,
                   TextView messageView,
                   TextView positiveButton,
                   TextView negativeButton) {
            this.root = root;
            this.recyclerView = recyclerView;
            this.messageView = messageView;
            this.positiveButton = positiveButton;
            this.negativeButton = negativeButton;
        }
    }

    /**
     * Each part is optional: a missing view or argument leaves that part untouched, and an empty
     * button text hides its button. For example, a builder that set only the negative text gives a
     * dialog whose positive button is gone and whose adapter gets no listener.
     */
    protected void bindContent(ViewHolder holder) {
        holder.recyclerView.setAdapter(adapter);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (arguments != null) {
            final String message = arguments.getString("key_message");
            if (holder.messageView != null && message != null) {
                holder.messageView.setText(message);
            }

            if (holder.positiveButton != null) {
                final String positive = arguments.getString("key_positive");
                if (StringUtils.isNotEmpty(positive)) {
                    holder.positiveButton.setText(positive);
                    holder.positiveButton.setOnClickListener(this::onPositiveClick);
                    // Starts disabled; the adapter enables it through the EnabledListener hooked
                    // up below.
                    holder.positiveButton.setEnabled(false);
                } else {
                    holder.positiveButton.setVisibility(View.GONE);
                }
            }

            if (holder.negativeButton != null) {
                final String negative = arguments.getString("key_negative");
                if (StringUtils.isNotEmpty(negative)) {
                    holder.negativeButton.setText(negative);
                    holder.negativeButton.setOnClickListener(this::onNegativeClick);
                } else {
                    holder.negativeButton.setVisibility(View.GONE);
                }
            }

            // Replaces the default 0 with the builder's value; Bundle.getInt returns 0 when the
            // key is absent.
            requestCode = arguments.getInt("key_request_code");
        }

        // the positive button follows the adapter's selection state
        if (adapter != null && holder.positiveButton != null && holder.positiveButton.getVisibility() == View.VISIBLE) {
            adapter.setListener(holder.positiveButton::setEnabled);
        }
    }

    /**
     * Protected so a subclass can use another layout that supplies the same five views; the
     * message and button views may be null, because bindContent checks them.
     */
    protected ViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        ButtonDialogBinding binding = ButtonDialogBinding.inflate(inflater, container, false);
        return new ViewHolder(binding.getRoot(),
                binding.recyclerView,
                binding.messageView,
                binding.positiveButton,
                binding.negativeButton);
    }

    private void setAdapter(SelectableAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * selectedPosition -1 marks no selection. The listener, when set, receives enabled-state
     * changes; bindContent points it at the positive button's setEnabled.
     */
    public abstract static class SelectableAdapter extends RecyclerView.Adapter {
        protected int selectedPosition = -1;
        protected SelectableAdapter.EnabledListener listener;

        public interface EnabledListener {
            void onEnabledChanged(boolean enabled);
        }

        public void setListener(EnabledListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Static and package-private so Builder can reach the private setAdapter on the new fragment.
     */
    static void attachAdapter(ButtonDialogFragment fragment, SelectableAdapter adapter) {
        fragment.setAdapter(adapter);
    }

    /**
     * Subclasses choose the fragment type in createFragment and can add their own arguments by
     * overriding putArguments.
     */
    public static abstract class Builder {
        protected final ContextProvider host;
        private String messageText;
        private String positiveText;
        private String negativeText;
        private int requestCode;
        private SelectableAdapter adapter;
        private Fragment targetFragment;

        public Builder(ContextProvider host) {
            this.host = host;
        }

        /**
         * Each call creates a new fragment from the current values; fragments built by the same
         * Builder share its adapter object.
         */
        public ButtonDialogFragment build() {
            final Bundle bundle = new Bundle();
            putArguments(bundle);
            final ButtonDialogFragment fragment = createFragment();
            fragment.setArguments(bundle);
            fragment.setTargetFragment(targetFragment, requestCode);
            attachAdapter(fragment, adapter);
            return fragment;
        }

        @NonNull
        protected abstract ButtonDialogFragment createFragment();

        public Builder setAdapter(SelectableAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        protected void putArguments(@NonNull Bundle bundle) {
            bundle.putString("key_message", messageText);
            bundle.putString("key_positive", positiveText);
            bundle.putString("key_negative", negativeText);
            bundle.putInt("key_request_code", requestCode);
        }

        /**
         * Texts are resolved right away from the host's context, so the arguments hold plain
         * strings.
         */
        public Builder setMessage (int messageId) {
            this.messageText = host.getContext().getString(messageId);
            return this;
        }

        public Builder setNegativeText (int negativeId) {
            this.negativeText = host.getContext().getString(negativeId);
            return this;
        }

        public Builder setPositiveText (int positiveId) {
            this.positiveText = host.getContext().getString(positiveId);
            return this;
        }

        /**
         * The request code is stored twice: as the target request code, and in the arguments as
         * key_request_code, which bindContent reads.
         */
        public Builder setTarget(Fragment targetFragment, int requestCode) {
            this.targetFragment = targetFragment;
            this.requestCode = requestCode;
            return this;
        }
    }
}
