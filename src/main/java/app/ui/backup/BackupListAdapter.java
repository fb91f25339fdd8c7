package app.ui.backup;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.talrino.CursorRecyclerAdapter;
import app.contacts.StorageUtils;
import app.datamove.adapter.BaseViewHolder;
import app.ui.binding.HeaderRowBinding;
import app.ui.binding.ItemRowBinding;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.SettingsHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * List position 0 is the header row, and list position n > 0 shows cursor row n - 1. That is why
 * getItemCount() reports one more than the cursor count.
 */
class BackupListAdapter extends CursorRecyclerAdapter {
    final LayoutInflater inflater;
    RecyclerView recyclerView;
    final String headerText;
    final SpannableString linkText;

    private static class HeaderHolder extends BaseViewHolder {
        final HeaderRowBinding binding;

        private HeaderHolder(HeaderRowBinding b) {
            super(b.getRoot());
            this.binding = b;
        }

        static HeaderHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new HeaderHolder(HeaderRowBinding.inflate(inflater, parent, false));
        }
    }

    private static class ItemHolder extends BaseViewHolder {
        final ItemRowBinding binding;

        private ItemHolder(ItemRowBinding b) {
            super(b.getRoot());
            this.binding = b;
        }

        static ItemHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new ItemHolder(
                    ItemRowBinding.inflate(inflater, parent, false)
            );
        }
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindHolder((BaseViewHolder) holder, cursor);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for later use and cleared again by onDetachedFromRecyclerView().
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public interface RowBinder {
        /**
         * Format the text represented by the current row and bind it to {@code text}'s {@link
         * TextView#setText(CharSequence)}.
         *
         * @param cursor at the correct position
         * @param text to set to {@link TextView#setText(CharSequence)}
         */
        void bindRow(Cursor cursor, TextView text);
    }

    RowBinder listener = null;

    /**
     * Position 0 maps to 0 as well. For example, list 0 gives row 0 and list 3 gives row 2.
     */
    public int toDataPosition(int p) {
        return p > 0
                ? p - 1
                : p;
    }

    // Releases the cursor and reports false when it is missing or already closed.
    protected boolean isCursorValid() {
        var cursor = getCursor();
        if (cursor == null || cursor.isClosed()) {
            StorageUtils.closeCursor(swapCursor(null));
            return false;
        }
        return true;
    }

    public void bindHolder(BaseViewHolder holder, Cursor cursor) {
        int listPosition = holder.getAdapterPosition();
        // The view type is taken before the cursor check. The header is bound without moving the
        // cursor, so it is bound even when the cursor has no rows.
        int type = getItemViewType(listPosition);
        int p = toDataPosition(listPosition);
        if (!isCursorValid()) {
            return;
        }
        if (type == 1) {
            bindHeader(holder);
            return;
        }
        if (!cursor.moveToPosition(p)) {
            DebugLog.reportError(new Throwable(
                    "couldn't move cursor to position " + p + "/" + cursor.getCount()
                            + ". list position " + listPosition));
            return;
        }
        if (type == 0) {
            bindItem(listPosition, holder, cursor);
        } else if (type == 1) {
            bindHeader(holder);
        }
    }

    /**
     * Factory method to create a view holder
     *
     * @param parent parent ViewGroup used for inflation
     * @param viewType 1 for the header, otherwise an item
     * @return new viewHolder
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1
                ? HeaderHolder.create(inflater, parent)
                : ItemHolder.create(inflater, parent);
    }

    void setListener(RowBinder listener) {
        this.listener = listener;
    }

    /**
     * Bind a position's data to a viewHolder using the {@link RowBinder} set with {@link
     * #setListener(RowBinder)}.
     *
     * @param listPosition the list position, the holder currently represents
     * @param holder to bind to
     * @param cursor at the correct position
     */
    protected void bindItem(
            int listPosition, BaseViewHolder holder, Cursor cursor) {
        // The listener must be set through setListener first; a null listener throws here.
        if (holder instanceof ItemHolder) {
            var item = (ItemHolder) holder;
            listener.bindRow(cursor, item.binding.text);
        } else {
            DebugLog.reportError(new Throwable("Not list: Holder type missing: "
                    + "position=" + listPosition
                    + " holder=" + holder.getClass().getSimpleName()
            ));
        }
    }

    BackupListAdapter(
            Context context, Cursor cursor) {
        super(cursor);
        this.inflater = LayoutInflater.from(context);
        headerText = context.getString(R.string.backup_list_status_header,
                context.getString(BackupTarget.ADDRESS_BOOK.getName()));
        linkText = new SpannableString(context.getString(R.string.backup_list_status_message));
        // The link string is compiled as a regular expression, and every match in the message gets
        // its own span that opens the backup help page.
        Pattern pattern = Pattern.compile(context.getString(R.string.backup_list_status_link));
        Matcher matcher = pattern.matcher(linkText);
        while (matcher.find()) {
            linkText.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // Any Throwable from the tap is caught and logged, so onClick does not
                            // throw.
                            try {
                                StorageUtils.openCustomTab(context, SettingsHolder.getInstance().getUrl("help_backup_address"));
                            } catch (Throwable e) {
                                DebugLog.logException(e);
                            }
                        }
                    },
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void bindHeader(BaseViewHolder header) {
        if (header instanceof HeaderHolder) {
            var clickHeader = (HeaderHolder) header;
            // headerText and linkText are built once in the constructor and shared by every header
            // bind.
            clickHeader.binding.header.setText(headerText);
            clickHeader.binding.link.setText(linkText);
            // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
            clickHeader.binding.link.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is view type 1 (header), and every other position is 0 (item).
        return position > 0 ? 0 : 1;
    }
}
