package app.ui.backup;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.talrino.CursorRecyclerAdapter;
import app.contacts.StorageUtils;
import app.datamove.adapter.BaseViewHolder;
import app.ui.binding.ErrorRowBinding;
import app.ui.binding.FilterItemBinding;
import app.ui.binding.LabelRowBinding;
import app.ui.binding.PlaceholderRowBinding;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.BackupStatus;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * List positions interleave sections from SectionManager with cursor rows: a label header at 0, an
 * error header wherever error_type changes, then the rows, and a placeholder at the end. getItemCount() is
 * the cursor count plus the number of sections.
 */
class ErrorListAdapter extends CursorRecyclerAdapter {
    int columnWidth;
    RecyclerView recyclerView;
    final SectionManager sections = new SectionManager();
    final String headerText;

    public static class Section {
        public int viewType;
        public BackupStatus.ErrorType errorType;

        public Section(int viewType, BackupStatus.ErrorType errorType) {
            this.viewType = viewType;
            this.errorType = errorType;
        }

        /**
         * A string resource id with an error message related to this section.
         *
         * @return a string resource id
         */
        public int getMessageRes() {
            // Any other type, null included, falls back to the generic error message.
            if (BackupStatus.ErrorType.SIZE_OVER_ERROR.equals(errorType)) {
                return R.string.backup_list_error_size_over_message;
            } else if (BackupStatus.ErrorType.UNSUPPORTED_MEDIA_ERROR.equals(errorType)) {
                return R.string.backup_list_error_unsupported_media_message;
            } else if (BackupStatus.ErrorType.UNEXPECTED_MEDIA_ERROR.equals(errorType)) {
                return R.string.backup_list_error_unexpected_media_message;
            } else {
                return R.string.backup_photo_backup_state_error_message;
            }
        }

        @Override
        public boolean equals(Object o) {
            // Only errorType is compared and viewType is ignored, so a section equals any other
            // section with the same error type.
            return o instanceof Section
                    && errorType.equals(((Section) o).errorType);
        }

        @Override
        public String toString() {
            return "Section{" +
                    "viewType=" + viewType +
                    ", errorType=" + errorType +
                    '}';
        }
    }

    private static class ItemHolder extends BaseViewHolder {
        final FilterItemBinding binding;

        private ItemHolder(FilterItemBinding b) {
            super(b.getRoot());
            this.binding = b;
        }

        static ItemHolder create(LayoutInflater inflater, ViewGroup parent, int width,
                View.OnClickListener clickListener) {
            // Item views are made square at the width passed in. Only holders created after
            // setColumnWidth pick up a new width.
            FilterItemBinding binding = FilterItemBinding.inflate(inflater, parent, false);
            View imageView = binding.getRoot();
            imageView.setOnClickListener(clickListener);

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
                layoutParams.height = width;
                imageView.setLayoutParams(layoutParams);
            }

            return new ItemHolder(binding);
        }
    }

    private static class PlaceholderHolder extends BaseViewHolder {
        private PlaceholderHolder(View v) {
            super(v);
        }

        static PlaceholderHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PlaceholderHolder(PlaceholderRowBinding.inflate(inflater, parent, false).getRoot());
        }
    }

    private static class ErrorHolder extends BaseViewHolder {
        final ErrorRowBinding binding;

        private ErrorHolder(ErrorRowBinding b) {
            super(b.getRoot());
            this.binding = b;
        }

        static ErrorHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new ErrorHolder(ErrorRowBinding.inflate(inflater, parent, false));
        }
    }

    private static class ImageErrorHolder extends BaseViewHolder {
        final LabelRowBinding binding;

        private ImageErrorHolder(LabelRowBinding b) {
            super(b.getRoot());
            this.binding = b;
        }

        static ImageErrorHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new ImageErrorHolder(
                    LabelRowBinding.inflate(inflater, parent, false)
            );
        }
    }

    public interface ItemClickListener {
        void onClick(Cursor clicked);

        void bindItem(Cursor cursor, ImageView image, TextView title, View content);
    }

    /**
     * {@link ItemClickListener} that binds items and is called when an item is clicked.
     */
    ItemClickListener listener = null;

    /**
     * Set the width and height of the item views.
     *
     * @param width for all item views
     */
    void setColumnWidth(int width) {
        columnWidth = width;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindHolder((BaseViewHolder) holder, cursor);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * onClick can receive null when the view has no cursor row, for example a header.
     */
    private void onItemClick(View view) {
        if (listener != null) {
            listener.onClick(getCursorForView(view));
        }
    }

    @Override
    protected void onContentChanged() {
        // Sections are rebuilt first so that getItemCount(), getItemViewType() and toCursorPosition read the new map from
        // here on.
        sections.invalidate();
        super.onContentChanged();
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // sections is still null while the SectionManager is being constructed
        if (sections != null) {
            sections.reset(cursor);
        }
        return super.swapCursor(cursor);
    }

    /**
     * Get a new map handling sections.
     *
     * <p><b>Important</b>: Do not move the cursor's position in this method.
     *
     * @param cursor to get sections from
     */
    SortedMap buildSections(Cursor cursor) {
        // Keys are list positions. Rows with error types A, A, B give {0: label, 1: A header, 4: B
        // header, 6: placeholder}, placing rows 0 to 2 at list positions 2, 3 and 5. An empty
        // cursor gives {0: label, 1: placeholder}.
        Section section, previous = null;
        SortedMap sections = new TreeMap();
        int p = 0;
        sections.put(p, new Section(2, BackupStatus.ErrorType.OTHER_ERROR));
        while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
            if (cursor.getPosition() != p) {
                throw new IllegalStateException(
                        "Do no move the cursor's position in getSection.");
            }
            try {
                section = new Section(1, BackupStatus.ErrorType.findErrorType(cursor.getInt(
                        cursor.getColumnIndexOrThrow("error_type"))));
                // Only a change from the previous row starts a new header, so rows must be grouped
                // by error_type to get one header per type.
                if (previous == null || !previous.equals(section)) {
                    previous = section;
                    // Adding sections.size() shifts the row index by the headers already placed,
                    // which gives the header its list position.
                    sections.put(p + sections.size(), section);
                }
            } catch (Throwable e) {
                DebugLog.logException(e);
                p++;
                continue;
            }
            p++;
        }
        // The placeholder always follows the last row, so the map always ends with a type 3
        // section.
        sections.put(p + sections.size(), new Section(3, BackupStatus.ErrorType.OTHER_ERROR));
        return sections;
    }

    /**
     * Get the cursor's position that represents the resulting list position.
     *
     * @param listPosition the position shown in the list
     * @return the corresponding Cursor's position
     */
    public int toCursorPosition(int listPosition) {
        return sections.getCursorPosition(listPosition);
    }

    /**
     * Return the cursor moved to a cursor position.
     *
     * @param p a cursor position
     * @return the cursor if it is valid and could be moved, <code>null</code> otherwise
     */
    protected Object getItem(int p) {
        if (isCursorValid()) {
            Cursor cursor = getCursor();
            if (cursor.moveToPosition(p)) {
                return cursor;
            }
        }
        return null;
    }

    /**
     * Get the cursor for a specific listView item.
     *
     * @param view a view out of this list
     * @return the cursor moved to the item's position
     */
    protected Cursor getCursorForView(View view) {
        // This is null until onAttachedToRecyclerView() stores a RecyclerView, and again after onDetachedFromRecyclerView() clears it.
        if (recyclerView == null) {
            return null;
        }
        int viewHolderPosition = recyclerView.getChildAdapterPosition(view);
        // A header position maps to -99. moveToPosition returns false for a negative position, so
        // getItem returns null for headers.
        int cursorPosition = toCursorPosition(viewHolderPosition);
        return (Cursor) getItem(cursorPosition);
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

    public boolean isSection(int position) {
        return sections.hasSection(position);
    }

    public boolean isItem(int position) {
        return ! isSection(position);
    }

    public void bindHolder(BaseViewHolder holder, Cursor cursor) {
        int p = holder.getAdapterPosition();
        // Headers are bound even when the cursor is invalid; rows need a valid cursor.
        if (sections.hasSection(p)) {
            bindSectionHeader(p, holder);
        } else if (isCursorValid()) {
            int cursorPosition = toCursorPosition(p);
            if (!cursor.moveToPosition(cursorPosition)) {
                DebugLog.reportError(new Throwable(
                        "couldn't move cursor to position " + cursorPosition + "/" + cursor.getCount()
                                + ". list position " + p));
                return;
            }
            if (getItemViewType(p) == 0) { // only display items for section "items". ignore others.
                bindItem(p, holder, cursor);
            }
        }
    }

    /**
     * Factory method to create a view holder
     *
     * @param parent parent ViewGroup used for inflation
     * @param viewType 1 error header, 2 label header, 3 placeholder, otherwise an item
     * @return new viewHolder
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1
                ? ErrorHolder.create(inflater, parent)
                : viewType == 2
                ? ImageErrorHolder.create(inflater, parent)
                : viewType == 3
                ? PlaceholderHolder.create(inflater, parent)
                : ItemHolder.create(inflater, parent, columnWidth, clickListener);
    }

    final LayoutInflater inflater;

    View.OnClickListener clickListener = this::onItemClick;

    void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Bind a position's data to a viewHolder using the listener set with {@link
     * #setListener(ItemClickListener)}.
     *
     * @param listPosition the list position, the holder currently represents
     * @param holder to bind to
     * @param cursor at the correct position
     */
    protected void bindItem(
            int listPosition, BaseViewHolder holder, Cursor cursor) {
        if (holder instanceof ItemHolder) {
            var item = (ItemHolder) holder;
            // The listener must be set through setListener first; a null listener throws here.
            listener.bindItem(cursor, item.binding.filterImage, item.binding.title, item.binding.content);
        } else {
            DebugLog.reportError(new Throwable("Not list: Holder type missing: "
                    + "position=" + listPosition
                    + " holder=" + holder.getClass().getSimpleName()
            ));
        }
    }

    ErrorListAdapter(Context context, Cursor cursor, int categoryName) {
        super(cursor);
        this.inflater = LayoutInflater.from(context);
        headerText = context.getString(R.string.backup_list_status_header, context.getString(categoryName));
    }

    protected void bindSectionHeader(
            int listPosition, BaseViewHolder holder) {
        if (holder instanceof ErrorHolder) {
            var header = ((ErrorHolder) holder);
            // This is non-null because bindHolder only calls this method for positions that are
            // keys in the map.
            Section section = sections.getSection(listPosition);
            header.binding.message.setText(section.getMessageRes());
        } else if (holder instanceof ImageErrorHolder) {
            var header = ((ImageErrorHolder) holder);
            header.binding.label.setText(headerText);
        }
    }

    /**
     * Get the item count. This adds the number of section headers to the superclass'
     * method result.
     */
    @Override
    public int getItemCount() {
        // With a valid cursor, buildSections always adds a label and a placeholder, so an empty
        // result still shows two rows. With no cursor the map is empty and this adds 0.
        return super.getItemCount() + sections.getSectionCount();
    }

    @Override
    public long getItemId(int position) {
        return sections.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return sections.getSectionViewType(position);
    }


    /**
     * Manager class for section headers, allowing getting view IDs and sections by list positions.
     */
    protected class SectionManager {

        protected SortedMap sectionMap = new TreeMap();
        protected Section[] sectionArray;
        protected ArrayList headerList = new ArrayList();

        /**
         * Create a new manager, loading sections from the current cursor.
         */
        public SectionManager() {
            init();
        }

        /**
         * Load sections from the db's cursor.
         */
        private void refreshSections() {
            if (isCursorValid()) {
                final Cursor cursor = getCursor();
                // buildSections reads forward with moveToNext and checks positions from 0, so the
                // cursor must start before the first row.
                cursor.moveToPosition(-1); // Start from the beginning of the cursor
                sectionMap = loadSections(cursor);
            }
            // loadSections can be overridden and may return null. An empty map keeps the later
            // lookups and size() calls from failing.
            if (sectionMap == null) {
                sectionMap = new TreeMap();
            }
        }

        private void init() {
            refreshSections();
        }

        /**
         * countSectionsBefore returns 0 both when no header precedes a row and when exactly one
         * does. This check tells the two apart: it is true only when listPosition lies before the
         * first key.
         */
        private boolean isBeforeFirst(int listPosition, int header) {
            return !(header != 0 ||
                    sectionMap == null ||
                    sectionMap.size() <= 0 || listPosition >= ((Integer) sectionMap.firstKey()));
        }

        protected SortedMap loadSections(Cursor cursor) {
            return buildSections(cursor);
        }

        /**
         * With the map {0, 1, 4, 6}, list 2 maps to 2 - (1 + 1) = 0 and list 5 maps to 5 - (2 + 1)
         * = 2, while a header gives -99. With an empty map, positions pass through unchanged.
         */
        public int getCursorPosition(int listPosition) {
            if (sectionMap.size() == 0) {
                return listPosition;
            }

            if (!this.hasSection(listPosition)) {
                int headers = this.countSectionsBefore(listPosition);
                if (this.isBeforeFirst(listPosition, headers)) {
                    listPosition -= headers;
                } else {
                    listPosition -= headers + 1;
                }
            } else {
                listPosition = -99;  // the position is a section header
            }
            return listPosition;
        }

        /**
         * For a row position this returns one less than the number of headers before it, clamped
         * at 0. For example, list 5 in {0, 1, 4, 6} has three headers before it and returns 2. On
         * a header key it returns the number of keys before that key.
         */
        public int countSectionsBefore(int listPosition) {
            int count = 0;
            boolean headerExists = false;
            for (var key : sectionMap.keySet()) {
                if (listPosition > (int) key) {
                    ++count;
                    continue;
                }
                if (listPosition == (int) key) {
                    headerExists = true;
                }
                break;
            }
            if (!headerExists) {
                --count;
                count = Math.max(count, 0);
            }
            return count;
        }

        /**
         * Return the section at a specific list position, or {@code null}.
         *
         * @param listPosition query position
         * @return the section at that position, or {@code null}
         */
        public Section getSection(int listPosition) {
            return hasSection(listPosition) ? (Section) sectionMap.get(listPosition) : null;
        }

        /**
         * Headers use their list position as their id and rows use their _id column. The result is
         * -99 when there is no valid cursor, the row cannot be reached, or the _id column is
         * missing.
         */
        public long getItemId(int listPosition) {
            if (hasSection(listPosition)) {
                return listPosition;
            }

            if (isCursorValid()) {
                final Cursor cursor = getCursor();
                int p = getCursorPosition(listPosition);
                if (cursor.moveToPosition(p)) {
                    int idColumn = cursor.getColumnIndex("_id");
                    if (idColumn >= 0) {
                        return cursor.getLong(idColumn);
                    }
                }
            }
            return -99; // no id available
        }

        /**
         * Positions that are not in the map are items, with view type 0.
         */
        public int getSectionViewType(int listPosition) {
            Section section = findSection(listPosition);
            return section == null ? 0 : section.viewType;
        }

        public Section findSection(int listPosition) {
            return (Section) sectionMap.get(listPosition);
        }

        public int getSectionCount() {
            return sectionMap.size();
        }

        public boolean hasSection(int listPosition) {
            return sectionMap.containsKey(listPosition);
        }

        public void invalidate() {
            // When the cursor is missing or closed, isCursorValid swaps in null instead, and
            // swapCursor resets the map to empty.
            if (isCursorValid()) {
                refreshSections();
                sectionArray = null;
                headerList.clear();
            }
        }

        public void reset(Cursor cursor) {
            // Everything is cleared first, so a null or closed cursor leaves an empty map rather
            // than the old sections.
            sectionMap = null;
            headerList.clear();
            sectionArray = null;

            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToPosition(-1);
                sectionMap = loadSections(cursor);
            }
            if (sectionMap == null) {
                sectionMap = new TreeMap();
            }
        }
    }
}
