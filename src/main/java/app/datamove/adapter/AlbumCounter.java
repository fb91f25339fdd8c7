package app.datamove.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor-backed RecyclerView adapter that groups its rows into sections. Each section starts with
 * a header row whose section comes from createSection for the first row of the group; rows whose
 * createSection returns null, or an equal title, stay in the current section. When no row gives a
 * section there are no header rows and list positions are cursor positions.
 */
public abstract class AlbumCounter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_SECTION = 1;

    /**
     * One section header: its title and whether its check box is on.
     */
    public static class Section {
        public final String title;
        public boolean checked;
        /** List position of the header row, set when the sections are built. */
        int position;
        /** Cursor position of the section's first row. */
        int cursorStart;
        /** Number of cursor rows in the section. */
        int count;

        public Section(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Maps list positions to section indexes. Null in the adapter while there are no sections.
     */
    public static class SectionIndex {
        private final Section[] sections;

        SectionIndex(Section[] sections) {
            this.sections = sections;
        }

        /**
         * The section that holds the list position: the last one whose header is at or before it.
         */
        public int getSectionIndex(int position) {
            int index = 0;
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].position > position) {
                    break;
                }
                index = i;
            }
            return index;
        }
    }

    protected final Context context;
    protected RecyclerView recyclerView;
    protected SectionIndex sections;
    private Section[] sectionArray;
    private Cursor cursor;
    private boolean dataValid;
    private final boolean autoRequery;
    private final ContentObserver changeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    };

    protected AlbumCounter(Context context, Cursor cursor, boolean autoRequery) {
        this.context = context;
        this.autoRequery = autoRequery;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        if (dataValid && autoRequery) {
            cursor.registerContentObserver(changeObserver);
        }
        buildSections();
    }

    public Context getContext() {
        return context;
    }

    public Cursor getCursor() {
        return cursor;
    }

    protected boolean isDataValid() {
        return dataValid && cursor != null && !cursor.isClosed();
    }

    /**
     * Called when the cursor's content observer reports a change (only with autoRequery).
     */
    protected void onContentChanged() {
    }

    /**
     * Puts in a new cursor, rebuilds the sections and refreshes the list. Returns the old cursor
     * without closing it, or null when the cursor is the same.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        if (old != null && autoRequery) {
            old.unregisterContentObserver(changeObserver);
        }
        cursor = newCursor;
        dataValid = newCursor != null;
        if (dataValid && autoRequery) {
            newCursor.registerContentObserver(changeObserver);
        }
        buildSections();
        notifyDataSetChanged();
        return old;
    }

    /**
     * Walks the cursor once and groups its rows by the sections createSection gives.
     */
    private void buildSections() {
        sectionArray = null;
        sections = null;
        if (!isDataValid()) {
            return;
        }
        List<Section> list = new ArrayList<>();
        Section current = null;
        for (int i = 0; cursor.moveToPosition(i); i++) {
            Section section = createSection(cursor);
            if (section != null && (current == null || !section.title.equals(current.title))) {
                section.cursorStart = i;
                section.position = i + list.size();
                list.add(section);
                current = section;
            }
            if (current != null) {
                current.count++;
            }
        }
        if (!list.isEmpty()) {
            sectionArray = list.toArray(new Section[0]);
            sections = new SectionIndex(sectionArray);
        }
    }

    protected abstract Section createSection(Cursor cursor);

    protected abstract BrowseItem getMediaFromCursor(Cursor cursor);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

    /**
     * Header holder for sectioned lists; adapters without sections never get this call.
     */
    protected RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent) {
        throw new UnsupportedOperationException("no section header for " + getClass().getSimpleName());
    }

    /**
     * Binds a media row; the cursor is already on the row.
     */
    protected void onBindCursor(BaseViewHolder holder, Cursor cursor) {
    }

    /**
     * Binds a header row.
     */
    protected void onBindSection(RecyclerView.ViewHolder holder, Section section) {
    }

    // ------------------------------------------------------------------------------------------
    // SectionIndexer
    // ------------------------------------------------------------------------------------------

    @Override
    public Section[] getSections() {
        return sectionArray;
    }

    /**
     * List position of the section's header row. A section past the last gives the item count.
     */
    @Override
    public int getPositionForSection(int section) {
        if (sectionArray == null || section < 0) {
            return 0;
        }
        if (section >= sectionArray.length) {
            return getItemCount();
        }
        return sectionArray[section].position;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sections == null ? 0 : sections.getSectionIndex(position);
    }

    /**
     * The section whose header row is at the position, or null.
     */
    public Section getSection(int position) {
        if (sectionArray == null) {
            return null;
        }
        for (Section section : sectionArray) {
            if (section.position == position) {
                return section;
            }
        }
        return null;
    }

    public boolean isSectionHeader(int position) {
        return getSection(position) != null;
    }

    public boolean isItem(int position) {
        return !isSectionHeader(position);
    }

    /**
     * Cursor position for a list position: the headers at or before it are skipped.
     */
    public int toCursorPosition(int position) {
        if (sectionArray == null || position < sectionArray[0].position) {
            return position;
        }
        return position - (getSectionForPosition(position) + 1);
    }

    /**
     * List position of a cursor row: the row plus the headers of its section and those before.
     */
    public int getPositionOf(int cursorPosition) {
        if (sectionArray == null) {
            return cursorPosition;
        }
        int headers = 0;
        for (Section section : sectionArray) {
            if (section.cursorStart > cursorPosition) {
                break;
            }
            headers++;
        }
        return cursorPosition + headers;
    }

    /**
     * The media of one section, read from the cursor; null when there is no such section.
     */
    public List getSectionItems(int section) {
        if (sectionArray == null || section < 0 || section >= sectionArray.length || !isDataValid()) {
            return null;
        }
        Section s = sectionArray[section];
        List items = new ArrayList();
        for (int i = s.cursorStart; i < s.cursorStart + s.count; i++) {
            if (cursor.moveToPosition(i)) {
                items.add(getMediaFromCursor(cursor));
            }
        }
        return items;
    }

    public void setSectionChecked(int section, boolean checked) {
        if (sectionArray != null && section >= 0 && section < sectionArray.length) {
            sectionArray[section].checked = checked;
        }
    }

    /**
     * Sets the check of the section whose header (or item) view is given.
     */
    public void setHeaderChecked(View view, boolean checked) {
        if (recyclerView == null || sections == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int section = getSectionForPosition(position);
        setSectionChecked(section, checked);
        notifyItemChanged(getPositionForSection(section));
    }

    /**
     * The media of the row the item view shows, or null.
     */
    protected BrowseItem getMediaForView(View view) {
        if (recyclerView == null || !isDataValid()) {
            return null;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !isItem(position)
                || !cursor.moveToPosition(toCursorPosition(position))) {
            return null;
        }
        return getMediaFromCursor(cursor);
    }

    /**
     * The media of the section the view belongs to; with no sections, every row.
     */
    protected List getItemsForView(View view) {
        if (sections == null) {
            List items = new ArrayList();
            if (isDataValid()) {
                for (int i = 0; cursor.moveToPosition(i); i++) {
                    items.add(getMediaFromCursor(cursor));
                }
            }
            return items;
        }
        if (recyclerView == null) {
            return null;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        return position == RecyclerView.NO_POSITION ? null : getSectionItems(getSectionForPosition(position));
    }

    // ------------------------------------------------------------------------------------------
    // RecyclerView.Adapter
    // ------------------------------------------------------------------------------------------

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        if (!isDataValid()) {
            return 0;
        }
        return cursor.getCount() + (sectionArray == null ? 0 : sectionArray.length);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_SECTION ? createSectionViewHolder(parent) : createItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Section section = getSection(position);
        if (section != null) {
            onBindSection(holder, section);
            return;
        }
        if (isDataValid() && cursor.moveToPosition(toCursorPosition(position))
                && holder instanceof BaseViewHolder) {
            onBindCursor((BaseViewHolder) holder, cursor);
        }
    }
}
