/*
 * Shows contact accounts as single-choice rows in a dialog and stores the chosen one as the
 * contacts destination. The adapter receives a list of account info objects. It preselects the
 * stored account, matched by type and name, or the first entry when nothing is stored and that
 * entry is the phone account. For each non-phone row it looks up a display label from the matching
 * authenticator. A tap moves the selection, tells the enabled listener whether the choice differs
 * from the stored one, and redraws every row. Producing the result writes the selection back to
 * the preferences and records an analytics event.
 */
package app.talrino;

import app.ui.binding.AccountRowBinding;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.ausdbackup.process.sdbackup.BaseBRContacts;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.ContextProvider;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.DataMoveAccountPrefs;

import java.util.List;
import com.lanretix.android.welsavio.R;

public class AccountSelectFragment extends ButtonDialogFragment {

    /**
     * Wraps one inflated account row, so the adapter can fill its title, subtitle and check box in
     * one call.
     */
    private static class AccountViewHolder extends RecyclerView.ViewHolder {
        private final AccountRowBinding binding;

        public AccountViewHolder(AccountRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * The row and its check box share one click listener, so tapping either selects the entry
         * the same way. The check box state comes only from isSelected, so stale checks clear only
         * when the adapter rebinds the row.
         */
        public void bind(BaseBRContacts.AccountInfo entry,
                         String label,
                         boolean isSelected,
                         View.OnClickListener listener) {
            binding.row.setOnClickListener(listener);
            binding.checkBox.setOnClickListener(listener);
            binding.checkBox.setChecked(isSelected);

            binding.title.setText(entry.getAccountName());
            // A phone account shows a fixed subtitle string and hides the title, so the account
            // name is never shown for it.
            if(entry.isPhoneAccount()) {
                binding.subtitle.setText(R.string.account_select_subtitle);
                binding.title.setVisibility(View.GONE);
            }
            else {
                // An empty label falls back to the raw account type. For example, a type with no
                // resolvable authenticator label shows that type string as the subtitle.
                binding.subtitle.setText(( !StringUtils.isNotEmpty(label) ?
                                               entry.getAccountType() :
                                               label));
                binding.title.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Only records the analytics event for this dialog with the given action and no value.
     */
    @Override
    protected void setFullSize() {
        AnalyticsTracker.trackEvent("【Click】アドレス帳保存先選択ダイアログ（Androidのみ）",
                                    "【キャンセル】",
                                    null);
    }
    /**
     * Owns the selection state for the account list. The position is inherited as
     * selectedPosition, and onItemClick reports enable changes through the inherited listener.
     */
    public static class AccountListAdapter extends SelectableAdapter {
        private final List accounts;
        private final DataMoveAccountPrefs prefs;
        private final PackageManager packageManager;
        /**
         * All authenticator types known to the device, read once in the constructor and searched
         * on every bind to find display labels.
         */
        private final AuthenticatorDescription[] authenticators;

        @Override
        public int getItemCount() {
            return this.accounts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AccountRowBinding binding = AccountRowBinding.inflate(LayoutInflater.from(
                parent.getContext()
            ), parent, false);

            return new AccountViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AccountViewHolder) {
                // Exactly one row is checked: the one whose position equals selectedPosition.
                boolean isSelected = (selectedPosition==position);

                BaseBRContacts.AccountInfo entry
                    = (BaseBRContacts.AccountInfo)accounts.get(position);

                // Prefer the authenticator's display label over the raw account type
                String label = entry.getAccountType();
                // Phone accounts skip the lookup, because their subtitle comes from a string
                // resource instead of the label.
                if (authenticators!=null && !entry.isPhoneAccount()) {
                    for (AuthenticatorDescription description : authenticators) {
                        // The first authenticator with the same type ends the search, whether or
                        // not its label loads.
                        if (TextUtils.equals(entry.getAccountType(), description.type)) {
                            try {
                                Resources resources = packageManager
                                                          .getResourcesForApplication(
                                                              description.packageName);
                                label = resources.getString(description.labelId);
                                break;
                            }
                            catch(Throwable ignore) {
                                // Any failure to load the other package's resources or string
                                // leaves label as the account type and ends the search.
                                DebugLog.logException(ignore);
                                break;
                            }
                        }
                    }
                }
                DebugLog.debug("label = "+label);
                ((AccountViewHolder)holder).bind(entry,
                                                 label,
                                                 isSelected,
                                                 view -> onItemClick(holder, view));
            }
        }

        /**
         * Restores the previous selection from the preferences before any row is bound, so the
         * first draw already shows the stored choice.
         */
        public AccountListAdapter(List accounts) {
            Context context = WelsavioBaseApplication.getAppContext();
            this.accounts = accounts;
            prefs = DataMoveAccountPrefs.create(context);

            BaseBRContacts.AccountInfo selectedAccount = prefs.getContactsAccount();
            // With nothing stored, a phone account in the first slot becomes the default choice.
            // If the first entry is not the phone account, selectedPosition is left unchanged.
            if (selectedAccount==null) {
                if (((BaseBRContacts.AccountInfo)accounts.get(0)).isPhoneAccount()) {
                    selectedPosition = 0;
                }
            }
            else {
                // Both type and name must match. Two accounts of the same type with different
                // names stay distinct.
                for (int i=0; i < this.accounts.size(); i++) {
                    BaseBRContacts.AccountInfo info = (BaseBRContacts.AccountInfo)accounts.get(i);
                    if (TextUtils.equals(info.getAccountType(), selectedAccount.getAccountType())
                     && TextUtils.equals(info.getAccountName(), selectedAccount.getAccountName())) {
                        selectedPosition = i;
                        break;
                    }
                }
            }

            // The authenticators and package manager are fetched once here and reused by every
            // onBindViewHolder call.
            AccountManager acm = AccountManager.get(context);

            authenticators = acm.getAuthenticatorTypes();

            packageManager = context.getPackageManager();
        }

        /**
         * Returns the entry at the current selection, or null when selectedPosition is negative.
         */
        public BaseBRContacts.AccountInfo getSelectedAccount() {

            if (selectedPosition >= 0 && accounts.size() >= selectedPosition) {
                return (BaseBRContacts.AccountInfo)accounts.get(selectedPosition);
            }

            return null;
        }

        /**
         * Uses the holder's current adapter position, so the selection follows the row actually
         * tapped after any list changes.
         */
        private void onItemClick(RecyclerView.ViewHolder holder, View view) {

            selectedPosition = holder.getAdapterPosition();

            // Copies the field to a local before the null check, so a single reference is tested
            // and used.
            EnabledListener listener = this.listener;
            if (listener != null) {
                BaseBRContacts.AccountInfo ret = prefs.getContactsAccount();
                // With no stored account, any valid position enables the action. A position of -1
                // from a detached holder disables it.
                if (ret == null) {
                    listener.onEnabledChanged((selectedPosition != -1));
                } else {
                    BaseBRContacts.AccountInfo newAccount = getSelectedAccount();
                    if (newAccount == null) {
                        listener.onEnabledChanged(false);
                    } else {
                        // Enabled only when the new choice differs from the stored one. For
                        // example, stored "a@x" of some type and a tap on the same row gives
                        // false, so re-confirming the current destination stays disabled.
                        boolean enabled
                            = !(TextUtils.equals(ret.getAccountName(), newAccount.getAccountName())
                                && TextUtils.equals(ret.getAccountType(),
                                                    newAccount.getAccountType()));

                        listener.onEnabledChanged(enabled);
                    }
                }
            }

            // Rebinds every row, not just the tapped one, so the previously checked row is cleared
            // along with the new one being set.
            for (int i=0; i < accounts.size(); i++) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Returns the selected account info, or null when the adapter is not an AccountListAdapter or
     * nothing is selected.
     */
    @Override
    protected Object getResult() {
        if (adapter instanceof AccountListAdapter) {
            BaseBRContacts.AccountInfo result
                = ((AccountListAdapter)adapter).getSelectedAccount();
            if (result!=null) {
                // Saves the choice so the next dialog preselects it and onItemClick can compare
                // new taps against it.
                DataMoveAccountPrefs.create(getContext()).saveContactsAccount(result);

                // The reported value is the fixed account-select string for the phone account, and
                // the account type for all others.
                AnalyticsTracker.trackIndexedEvent("【Click】アドレス帳保存先選択ダイアログ（Androidのみ）",
                                                   "【決定】",
                                                   null,
                                                   31,
                                                   result.isPhoneAccount() ?
                                                   getString(R.string.account_select_text) :
                                                   result.getAccountType());
            }
            return result;
        }
        else {
            return null;
        }
    }

    /**
     * Builder that makes the base dialog machinery create an AccountSelectFragment.
     */
    public static class AccountPickerFactory extends Builder {
        public AccountPickerFactory(ContextProvider parent) {
            super(parent);
        }

        @Override
        protected ButtonDialogFragment createFragment() {
            return new AccountSelectFragment();
        }
    }
}
