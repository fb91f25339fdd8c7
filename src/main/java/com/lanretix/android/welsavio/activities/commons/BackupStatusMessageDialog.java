/*
 * Shows a four-text dialog about exceeded backup capacity, with its content derived from a
 * DepositStatus. newInstance stores the status and an over-capacity size in the arguments and
 * records the caller as target fragment; bindContent reads them back, resolves message,
 * description and button strings through the DepositStatus getters, and wires three clickable
 * views to click handlers. onAttach fetches the listener through the target fragment, and each
 * click passes the status and requestCode to that listener before dismissing the dialog.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.FourTextBinding;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.talrino.BaseDialogFragment;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.R;

public class BackupStatusMessageDialog extends BaseDialogFragment {

    /**
     * Implemented by the target fragment to supply the CapacityNeed listener; onAttach asks only
     * when the target implements this interface.
     */
    public interface DepositAction {
        CapacityNeed getStatusListener();
    }

    /**
     * Receives the clicked status; bindContent routes the third view to onPrimaryAction, the first
     * to onTertiaryAction and the second to onSecondaryAction.
     */
    public interface CapacityNeed {
        void onPrimaryAction(DepositStatus status, int requestCode);
        void onSecondaryAction(DepositStatus status, int requestCode);
        void onTertiaryAction(DepositStatus status, int requestCode);
    }

    /**
     * Four enum fields classify a backup capacity problem, and the getters derive strings and
     * button actions from membership and capacityStatus, plus capacityNeed for the two
     * max-capacity states. The getters dereference membership and capacityStatus, so both must be
     * non-null when called. MEMBER and NO_MEMBER choose the same strings everywhere; they differ
     * only in the ADD_CAPACITY action constants and in the NOT_NEED case of getPrimaryAction, and
     * DEFAULT membership always yields 0 or DEF.
     */
    public static class DepositStatus implements Parcelable {
        public enum DataSource {
            DEFAULT,
            CLOUD_API,
            CLOUD_SERVER,
            FN_APP_API,
            FN_APP_SYNC
        }

        public DataSource service = DataSource.DEFAULT;

        public enum Membership {
            DEFAULT,
            MEMBER,
            NO_MEMBER
        }

        public Membership membership = Membership.DEFAULT;

        public enum NeedState {
            DEFAULT,
            NOT_NEED,
            NEED
        }

        public NeedState capacityNeed = NeedState.DEFAULT;

        public enum CapacityState {
            DEFAULT,
            NOT_NEED,
            NEED_MAX_CAPACITY,
            NEED_PAT_CAPACITY,
            NEED_MAX_CAPACITY_CLOUD_MEDIA,
            NEED
        }

        public CapacityState capacityStatus = CapacityState.DEFAULT;

        public DepositStatus() {
        }

        /**
         * Reads the four ordinals in the order writeToParcel writes them (service, membership,
         * capacityStatus, capacityNeed) and maps -1 back to null; both methods must change
         * together, and reordering enum constants changes what a stored ordinal decodes to.
         */
        private DepositStatus(Parcel in) {
            int ordinal;
            ordinal = in.readInt();
            service = ordinal == -1 ? null : DataSource.values()[ordinal];
            ordinal = in.readInt();
            membership = ordinal == -1 ? null : Membership.values()[ordinal];
            ordinal = in.readInt();
            capacityStatus = ordinal == -1 ? null : CapacityState.values()[ordinal];
            ordinal = in.readInt();
            capacityNeed = ordinal == -1 ? null : NeedState.values()[ordinal];
        }

        /**
         * Returns 0 unless membership is MEMBER or NO_MEMBER and capacityStatus is
         * NEED_MAX_CAPACITY, NEED_PAT_CAPACITY or NEED_MAX_CAPACITY_CLOUD_MEDIA; bindContent
         * formats the chosen string with the over-capacity size.
         */
        public int getMessageRes() {
            int msgRes = 0;

            if (membership.equals(Membership.MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                        msgRes = R.string.backup_status_message_text;
                        break;

                    case NEED_PAT_CAPACITY:
                        msgRes = R.string.backup_status_message_text_2;
                        break;

                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        msgRes = R.string.backup_status_message_text_3;
                        break;
                }
            } else if (membership.equals(Membership.NO_MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                        msgRes = R.string.backup_status_message_text;
                        break;

                    case NEED_PAT_CAPACITY:
                        msgRes = R.string.backup_status_message_text_2;
                        break;

                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        msgRes = R.string.backup_status_message_text_3;
                        break;
                }
            }

            return msgRes;
        }

        /**
         * MEMBER also returns BACK for NOT_NEED, whereas NO_MEMBER with NOT_NEED reaches DEF;
         * capacityNeed plays no part here.
         */
        public ButtonAction getPrimaryAction() {
            if (membership.equals(Membership.MEMBER)) {
                switch (capacityStatus) {
                    case NOT_NEED:
                    case NEED_MAX_CAPACITY:
                    case NEED_PAT_CAPACITY:
                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        return ButtonAction.BACK;
                }
            } else if (membership.equals(Membership.NO_MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                    case NEED_PAT_CAPACITY:
                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        return ButtonAction.BACK;
                }
            }
            return ButtonAction.DEF;
        }

        /**
         * Non-zero, the cancel label, exactly for the three limit states; bindContent hides the
         * first view when this is 0.
         */
        public int getPrimaryButtonRes() {
            int btnRes = 0;

            if (membership.equals(Membership.MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                    case NEED_PAT_CAPACITY:
                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        btnRes = R.string.dialog_cancel;
                        break;
                }
            } else if (membership.equals(Membership.NO_MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                    case NEED_PAT_CAPACITY:
                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        btnRes = R.string.dialog_cancel;
                        break;
                }
            }
            return btnRes;
        }

        /**
         * For the two max-capacity states the add-capacity action requires capacityNeed NEED,
         * while NEED_PAT_CAPACITY returns it unconditionally. Example: MEMBER, NEED_MAX_CAPACITY
         * and NOT_NEED break out to DEF, but with NEED the result is ADD_CAPACITY_MEMBER.
         */
        public ButtonAction getPrimaryActionTarget() {
            if (membership.equals(Membership.MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        if (capacityNeed.equals(NeedState.NEED)) {
                            return ButtonAction.ADD_CAPACITY_MEMBER;
                        }
                        break;

                    case NEED_PAT_CAPACITY:
                        return ButtonAction.ADD_CAPACITY_MEMBER;
                }
            } else if (membership.equals(Membership.NO_MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        if (capacityNeed.equals(NeedState.NEED)) {
                            return ButtonAction.ADD_CAPACITY_NO_MEMBER;
                        }
                        break;

                    case NEED_PAT_CAPACITY:
                        return ButtonAction.ADD_CAPACITY_NO_MEMBER;
                }
            }
            return ButtonAction.DEF;
        }

        /**
         * Control falls through with no break: for the max-capacity states with capacityNeed NEED
         * it continues into the NEED_PAT_CAPACITY case and sets the label; without NEED it breaks
         * with 0, and bindContent then hides the second view.
         */
        public int getTertiaryButtonRes() {
            int btnRes = 0;

            if (membership.equals(Membership.MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        if (!capacityNeed.equals(NeedState.NEED)) {
                            break;
                        }
                    case NEED_PAT_CAPACITY:
                        btnRes = R.string.preview_result_message_dialog_7;
                        break;
                }
            } else if (membership.equals(Membership.NO_MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        if (!capacityNeed.equals(NeedState.NEED)) {
                            break;
                        }
                    case NEED_PAT_CAPACITY:
                        btnRes = R.string.preview_result_message_dialog_7;
                        break;
                }
            }
            return btnRes;
        }

        /**
         * Falls through the same way but inverted: max-capacity states without NEED return the
         * membership's add-capacity action, and with NEED continue to NEXT, which
         * NEED_PAT_CAPACITY returns as well.
         */
        public ButtonAction getSecondaryAction() {
            if (membership.equals(Membership.MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        if (!capacityNeed.equals(NeedState.NEED)) {
                            return ButtonAction.ADD_CAPACITY_MEMBER;
                        }
                    case NEED_PAT_CAPACITY:
                        return ButtonAction.NEXT;
                }
            } else if (membership.equals(Membership.NO_MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        if (!capacityNeed.equals(NeedState.NEED)) {
                            return ButtonAction.ADD_CAPACITY_NO_MEMBER;
                        }
                    case NEED_PAT_CAPACITY:
                        return ButtonAction.NEXT;
                }
            }
            return ButtonAction.DEF;
        }

        /**
         * Gives the text of the third view. Example: MEMBER, NEED_MAX_CAPACITY and capacityNeed
         * NOT_NEED set preview_result_message_dialog_7 and break; with NEED the case falls through
         * to NEED_PAT_CAPACITY and yields dialog_ok.
         */
        public int getDescriptionRes() {
            int msgRes = 0;

            if (membership.equals(Membership.MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        if (!capacityNeed.equals(NeedState.NEED)) {
                            msgRes = R.string.preview_result_message_dialog_7;
                            break;
                        }
                    case NEED_PAT_CAPACITY:
                        msgRes = R.string.dialog_ok;
                        break;
                }
            } else if (membership.equals(Membership.NO_MEMBER)) {
                switch (capacityStatus) {
                    case NEED_MAX_CAPACITY:
                    case NEED_MAX_CAPACITY_CLOUD_MEDIA:
                        if (!capacityNeed.equals(NeedState.NEED)) {
                            msgRes = R.string.preview_result_message_dialog_7;
                            break;
                        }
                    case NEED_PAT_CAPACITY:
                        msgRes = R.string.dialog_ok;
                        break;
                }
            }
            return msgRes;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // -1 encodes a null field, since ordinals start at 0; the private constructor decodes
            // the same four ints in this order.
            dest.writeInt(service == null ? -1 : service.ordinal());
            dest.writeInt(membership == null ? -1 : membership.ordinal());
            dest.writeInt(capacityStatus == null ? -1 : capacityStatus.ordinal());
            dest.writeInt(capacityNeed == null ? -1 : capacityNeed.ordinal());
        }

        public static final Creator<DepositStatus> CREATOR
                = new Creator<DepositStatus>() {
            @Override
            public DepositStatus createFromParcel(Parcel in) {
                return new DepositStatus(in);
            }

            @Override
            public DepositStatus[] newArray(int size) {
                return new DepositStatus[size];
            }
        };

        public enum ButtonAction {
            DEF,
            BACK,
            NEXT,
            ADD_CAPACITY_NO_MEMBER,
            ADD_CAPACITY_MEMBER
        }
    }

    public static final String TAG = BackupStatusMessageDialog.class.getSimpleName();
    private CapacityNeed listener;

    public BackupStatusMessageDialog() {
        super(true);
    }

    private void onPrimaryClicked(DepositStatus status, View view) {
        // The listener is optional; dismiss() runs whether or not onAttach found one.
        if (listener != null) {
            listener.onPrimaryAction(status, requestCode);
        }
        dismiss();
    }

    private void onTertiaryClicked(DepositStatus status, View view) {
        if (listener != null) {
            listener.onTertiaryAction(status, requestCode);
        }
        dismiss();
    }

    private void onSecondaryClicked(DepositStatus status, View view) {
        if (listener != null) {
            listener.onSecondaryAction(status, requestCode);
        }
        dismiss();
    }

    /**
     * setTargetFragment gets request code 0, and capacityOverSize is unboxed for putLong, so it
     * must not be null.
     */
    public static BackupStatusMessageDialog newInstance(Fragment target, DepositStatus status, Long capacityOverSize) {
        Bundle args = new Bundle();
        args.putParcelable("status", status);
        args.putLong("capacityOverSize", capacityOverSize);

        BackupStatusMessageDialog dialog = new BackupStatusMessageDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 0);

        return dialog;
    }

    @Override
    protected void bindContent(@NonNull FourTextBinding binding) {
        // Without arguments status is null and the size 0: the message and description texts stay
        // unset and both optional buttons are hidden, yet the third view still gets a listener
        // that reports a null status.
        Bundle args = getArguments();
        DepositStatus status = (args == null) ? null : (DepositStatus) args.getParcelable("status");
        long capacityOverSize = (args == null) ? 0 : args.getLong("capacityOverSize");

        if (status != null) {
            binding.fourth.setText(getString(status.getMessageRes(), StringUtils.formatSize(capacityOverSize)));
        }

        if (status != null) {
            binding.third.setText(status.getDescriptionRes());
        }
        // The third view always gets a dismissing listener, so the dialog can be closed even when
        // the other two views are hidden.
        binding.third.setOnClickListener(view -> onPrimaryClicked(status, view));

        final int primaryButtonRes = (status == null) ? 0 : status.getPrimaryButtonRes();
        if (primaryButtonRes != 0) {
            binding.first.setText(primaryButtonRes);
            // The first view, labelled with the cancel string, reports through onTertiaryClicked.
            binding.first.setOnClickListener(view -> onTertiaryClicked(status, view));
        } else {
            binding.first.setVisibility(View.GONE);
        }

        final int tertiaryButtonRes = (status == null) ? 0 : status.getTertiaryButtonRes();
        if (tertiaryButtonRes != 0) {
            // The second view is made visible explicitly, whereas the first is only ever hidden
            // and otherwise keeps the layout's own visibility.
            binding.second.setVisibility(View.VISIBLE);
            binding.second.setText(tertiaryButtonRes);
            binding.second.setOnClickListener(view -> onSecondaryClicked(status, view));
        } else {
            binding.second.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        Fragment target = getTargetFragment();
        // listener is set only when getTargetFragment() returns a DepositAction. Otherwise it stays null and
        // clicks skip the callbacks.
        if (target instanceof DepositAction) {
            DepositAction depositAction = (DepositAction)target;
            listener = depositAction.getStatusListener();
        }
    }
}
