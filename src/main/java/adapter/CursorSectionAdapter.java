/*
 * Shows cursor rows in a RecyclerView with extra rows that are not from the cursor: a header at
 * the top, a footer at the end and, when sectionsEnabled is false, a title row wherever the sort
 * section changes. SectionIndex holds a sorted map from adapter position to Section, built by
 * buildSections in one pass over the cursor. Counts, view types, ids and clicks all go through
 * that map to turn adapter positions into cursor rows. The map is rebuilt when the cursor is
 * swapped or its content changes, and its cached array and key list are dropped at the same time.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.db.contacts.ContactDataReader;
import com.lanretix.android.welsavio.db.contacts.ContactSql;
import com.lanretix.android.welsavio.views.RecyclerFastScroller;

import java.util.ArrayList;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import app.talrino.CursorRecyclerAdapter;
import app.contacts.StorageUtils;
import app.datamove.adapter.BaseViewHolder;

class CursorSectionAdapter extends CursorRecyclerAdapter implements SectionIndexer, RecyclerFastScroller.SectionTitleProvider {

    RecyclerView recyclerView;
    /**
     * Assigned by setSectionsEnabled, which the constructor calls; the null checks below fall back
     * to plain cursor behaviour.
     */
    SectionIndex sectionIndex = null;
    /**
     * True gives search mode: one header of type 4, rows of type 2 and no title rows. False gives
     * a header of type 3, titles of type 1 and rows of type 0.
     */
    boolean sectionsEnabled = false;

    Gson gson = new Gson();

    /**
     * These texts feed the type 3 header, and searchText feeds the type 4 header, both when the
     * holder is created and on each bind.
     */
    String firstText = "";
    String secondText = "";
    String thirdText = "";
    String searchText = "";
    ItemClickListener itemClickListener = null;
    LayoutInflater inflater;
    View.OnClickListener onItemClickHandler = v -> onItemClick(v);
    View.OnClickListener onHeaderClickHandler = v -> onHeaderClick(v);

    CursorSectionAdapter(Context context, Cursor cursor, boolean sectionsEnabled) {
        super(cursor);
        inflater = LayoutInflater.from(context);
        setSectionsEnabled(sectionsEnabled);
    }

    /**
     * One row that is not from the cursor. viewType picks the holder (1 title, 3 and 4 headers, 5
     * footer), and name is the title text, which is empty for headers and the footer.
     */
    public static class Section {
        public int viewType;
        public String name;

        public Section(int viewType, String name) {
            this.viewType = viewType;
            this.name = name;
        }

        /**
         * buildSections relies on this type-and-name match to start a new title only when
         * consecutive rows change sort section.
         */
        @Override
        public boolean equals(Object obj) {
            return (obj instanceof Section) && TextUtils.equals(this.name, ((Section) obj).name) && this.viewType == ((Section) obj).viewType;
        }

        @Override
        public String toString() {
            return "Section{viewType=" + this.viewType + ", sectionName='" + this.name + "'}";
        }
    }

    /**
     * Hides the subtitle when it repeats the title. For the name kind the two strings are compared
     * after StringUtils.normalize. For other kinds they must match exactly and the title must have
     * text, so an empty title with an empty subtitle stays visible.
     */
    private int visibilityFor(String normal, String secondary, ContactDataReader reader) {
        boolean sameKind = ContactSql.ContactKind.name.equals(reader.getSearchItemType());
        return (sameKind
                ? StringUtils.normalize(normal).equals(StringUtils.normalize(secondary))
                : StringUtils.hasText(normal) && normal.equals(secondary))
                ? View.GONE : View.VISIBLE;
    }

    /**
     * The listener gets the shared cursor moved to the tapped row, or null when the view maps to
     * no row. Header taps report null through onHeaderClick.
     */
    private void onItemClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, cursorForView(view));
        }
    }

    private void onHeaderClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, null);
        }
    }

    /**
     * The base class's bind entry point. The cursor's current position is ignored, because
     * bindViewHolder moves it again from the holder's adapter position.
     */
    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        bindViewHolder((BaseViewHolder) viewHolder, cursor);
    }

    @Override
    protected void onContentChanged() {
        if (sectionIndex != null) {
            sectionIndex.invalidate();
        }
        super.onContentChanged();
    }

    /**
     * Builds the index from the incoming cursor before the base class takes it. A null or closed
     * cursor leaves an empty map.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (sectionIndex != null) {
            sectionIndex.swapCursor(cursor);
        }
        return super.swapCursor(cursor);
    }

    /**
     * Reads the cursor from its current position, which callers set to -1. Each new title key is
     * the row index plus the entries already in the map, so it counts the header and titles before
     * it. Example with sectionsEnabled false and rows A, A, B: header at 0, A at 0+1=1, B at
     * 2+2=4, footer at 3+3=6, so the rows sit at 2, 3 and 5. In search mode only the count is
     * read: 3 rows give header 0, rows 1 to 3 and footer 1+3=4.
     */
    SortedMap buildSections(Cursor cursor) {
        TreeMap sectionsTreeMap = new TreeMap();
        int i = 0;
        if (sectionsEnabled) {
            sectionsTreeMap.put(0, new Section(4, ""));
            if (cursor != null && !cursor.isClosed()) {
                i = cursor.getCount();
            }
        } else {
            sectionsTreeMap.put(0, new Section(3, ""));
            Section section = null;
            while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                // A skipped position would put every later key at the wrong offset. This check
                // sits outside the try, so its exception escapes instead of being logged.
                if (cursor.getPosition() != i) {
                    throw new IllegalStateException("Do no move the cursor's position in getSection.");
                }
                // A row whose sort section cannot be read is logged and gets no title, but finally
                // still counts it so later keys stay aligned.
                try {
                    Section currentSection = new Section(1, ContactDataReader.readSortSection(cursor));
                    if (section == null || !section.equals(currentSection)) {
                        sectionsTreeMap.put(i + sectionsTreeMap.size(), currentSection);
                        section = currentSection;
                    }
                } catch (Throwable e) {
                    DebugLog.logError(e);
                } finally {
                    i++;
                }
            }
        }
        sectionsTreeMap.put(sectionsTreeMap.size() + i, new Section(5, ""));
        return sectionsTreeMap;
    }

    protected class SectionIndex {
        protected SortedMap sections = new TreeMap();
        protected Section[] sectionArray;
        protected ArrayList sectionPositions = new ArrayList();

        public SectionIndex() {
            init();
        }

        /**
         * Rebuilds only from a usable cursor. moveToPosition(-1) is required because buildSections
         * walks with moveToNext and expects its first row at position 0.
         */
        private void rebuild() {
            if (hasValidCursor()) {
                Cursor cursor = getCursor();
                cursor.moveToPosition(-1);
                sections = buildSections(cursor);
            }
            if (sections == null) {
                sections = new TreeMap();
            }
        }

        private Section[] toSectionArray() {
            return (Section[]) sections.values().toArray(new Section[0]);
        }

        private void init() {
            rebuild();
        }

        /**
         * With a header key at 0, this holds only for negative input such as
         * RecyclerView.NO_POSITION, which is then passed through unchanged.
         */
        private boolean isBeforeFirstSection(int i, int sectionsBefore) {
            return sectionsBefore == 0 && sections != null && sections.size() > 0 && i < ((Integer) sections.firstKey()).intValue();
        }

        protected SortedMap buildSections(Cursor cursor) {
            return CursorSectionAdapter.this.buildSections(cursor);
        }

        /**
         * Subtracts every section entry at or before the position. With keys 0, 1, 4 and 6,
         * position 5 has three keys below it, so countSectionsBefore returns 2 and 5-(2+1)=2 is
         * the cursor row. Section positions give -99, and an empty map passes positions through.
         */
        public int toCursorPosition(int i) {
            if (sections.size() == 0) {
                return i;
            }
            if (!isSectionPosition(i)) {
                int countSectionsBefore = countSectionsBefore(i);
                return isBeforeFirstSection(i, countSectionsBefore) ? i : i - (countSectionsBefore + 1);
            }
            return -99;
        }

        /**
         * Counts keys below the position. On a section key this is its index in the section array.
         * On a row it is one less, the index of the section holding the row, floored at 0. With
         * keys 0, 1 and 4, both position 4 and position 5 give 2.
         */
        public int countSectionsBefore(int i) {
            boolean found = false;
            int overallSectionCount = 0;
            for (Integer num : (Set<Integer>) sections.keySet()) {
                if (i > num.intValue()) {
                    overallSectionCount++;
                } else if (i == num.intValue()) {
                    found = true;
                }
            }
            return !found ? Math.max(overallSectionCount - 1, 0) : overallSectionCount;
        }

        public Section getSection(int i) {
            if (isSectionPosition(i)) {
                return (Section) sections.get(Integer.valueOf(i));
            }
            return null;
        }

        /**
         * Section rows use their position as id and cursor rows use _id. The result is -99 when
         * the row cannot be reached or the column is missing.
         */
        public long getItemId(int i) {
            if (isSectionPosition(i)) {
                return i;
            }
            Cursor cursor = getCursor();
            if (hasValidCursor() && cursor.moveToPosition(toCursorPosition(i))) {
                int columnIndex = cursor.getColumnIndex("_id");
                if (columnIndex >= 0) {
                    return cursor.getLong(columnIndex);
                }
            }
            return -99;
        }

        public int getItemViewType(int i) {
            Section section = sectionAt(i);
            return section == null ? sectionsEnabled ? 2 : 0 : section.viewType;
        }

        /**
         * Fills the key list on first use. An index past the last section gives getItemCount(),
         * one past the last position.
         */
        public int getSectionPosition(int i) {
            if (sectionPositions.size() == 0) {
                sectionPositions.addAll(sections.keySet());
            }
            return i < sectionPositions.size() ? ((Integer) sectionPositions.get(i)).intValue() : getItemCount();
        }

        public Section sectionAt(int i) {
            return (Section) sections.get(i);
        }

        public int size() {
            return sections.size();
        }

        public Section[] getSectionArray() {
            if (sectionArray == null) {
                sectionArray = toSectionArray();
            }
            return sectionArray;
        }

        public boolean isSectionPosition(int i) {
            return sections.containsKey(i);
        }

        /**
         * With no usable cursor, hasValidCursor has already swapped in null, which resets the
         * adapter's current index.
         */
        public void invalidate() {
            if (hasValidCursor()) {
                rebuild();
                sectionArray = null;
                sectionPositions.clear();
            }
        }

        /**
         * Builds from the given cursor, not getCursor(), because the outer swapCursor calls this
         * before the base class holds the new cursor.
         */
        public void swapCursor(Cursor cursor) {
            sections = null;
            sectionPositions.clear();
            sectionArray = null;
            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToPosition(-1);
                sections = buildSections(cursor);
            }
            if (sections == null) {
                sections = new TreeMap();
            }
        }
    }

    public int toCursorPosition(int i) {
        SectionIndex sectionIndex = this.sectionIndex;
        return sectionIndex != null ? sectionIndex.toCursorPosition(i) : i;
    }

    public int countSectionsBefore(int i) {
        SectionIndex sectionIndex = this.sectionIndex;
        return sectionIndex == null ? 0 : sectionIndex.countSectionsBefore(i);
    }

    /**
     * Returns the shared cursor itself, moved to the row, so its position changes with the next
     * bind or lookup. The result is null when the cursor is unusable or the move fails.
     */
    protected Object getItem(int position) {
        if (hasValidCursor()) {
            Cursor cursor = getCursor();
            if (cursor.moveToPosition(position)) {
                return cursor;
            }
        }
        return null;
    }

    public Section getSection(int i) {
        Section[] sections = getSections();
        int sectionForPosition = getSectionForPosition(i);
        return (sections == null || sectionForPosition < 0 || sectionForPosition >= sections.length) ? null : sections[sectionForPosition];
    }

    @Override
    public Section[] getSections() {
        SectionIndex sectionIndex = this.sectionIndex;
        return sectionIndex == null ? null : sectionIndex.getSectionArray();
    }

    /**
     * A view the list cannot place gives NO_POSITION (-1), which maps to cursor row -1. The move
     * there lands on no row, so this returns null.
     */
    protected Cursor cursorForView(View view) {
        if (this.recyclerView == null) {
            return null;
        }
        return (Cursor) getItem(toCursorPosition(this.recyclerView.getChildAdapterPosition(view)));
    }

    /**
     * Has a side effect: a null or closed cursor is swapped out for null and the old cursor
     * closed, which also empties the section map.
     */
    protected boolean hasValidCursor() {
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed()) {
            return true;
        }
        StorageUtils.closeCursor(swapCursor(null));
        return false;
    }

    boolean isSectionsEnabled() {
        return this.sectionsEnabled;
    }

    /**
     * The holder's adapter position decides between a section row and a cursor row. Only cursor
     * rows need a usable cursor moved to the mapped row, and they are type 0 or 2.
     */
    public void bindViewHolder(BaseViewHolder holder, Cursor cursor) {
        int position = holder.getAdapterPosition();
        if (this.sectionIndex != null && this.sectionIndex.isSectionPosition(position)) {
            bindSectionHolder(position, holder);
        } else if (hasValidCursor()) {
            int cursorPosition = toCursorPosition(position);
            if (!cursor.moveToPosition(cursorPosition)) {
                DebugLog.logWarning(new Throwable("couldn't move cursor to position " + cursorPosition + "/" + cursor.getCount() + ". list position " + position));
                return;
            }
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                bindItemHolder(position, holder, cursor);
            } else if (itemViewType == 2) {
                bindSearchHolder(position, holder, cursor);
            }
        }
    }

    /**
     * 0 builds the item row, 1 the title, 3 the three-text header, 4 the single-text header and 5
     * the footer. Any other type builds the search row.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType != 0 ? viewType != 1 ? viewType != 3 ? viewType != 4 ? viewType != 5 ? SearchViewHolder.create(inflater, parent, onItemClickHandler) :
                ActionViewHolder.create(inflater, parent, onHeaderClickHandler) :
                SingleTextViewHolder.create(inflater, parent, searchText, onHeaderClickHandler) :
                TripleTextViewHolder.create(inflater, parent, firstText, secondText, thirdText, onHeaderClickHandler) :
                TitleViewHolder.create(inflater, parent, onHeaderClickHandler) :
                ItemViewHolder.create(inflater, parent, onItemClickHandler);
    }

    void setFirstText(String text) {
        this.firstText = text;
    }

    void setSecondText(String text) {
        this.secondText = text;
    }

    void setThirdText(String text) {
        this.thirdText = text;
    }

    void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public String getSectionTitle(int i) {
        Section section = getSection(i);
        if (section == null) {
            return null;
        }
        return section.name;
    }

    /**
     * sectionsEnabled must be set before the new index is built, because buildSections reads it.
     */
    void setSectionsEnabled(boolean enabled) {
        this.sectionsEnabled = enabled;
        this.sectionIndex = new SectionIndex();
    }

    void setSearchText(String text) {
        this.searchText = text;
    }

    @Override
    public int getPositionForSection(int i) {
        return this.sectionIndex == null ? 0 : this.sectionIndex.getSectionPosition(i);
    }

    /**
     * Indexes past the array fall back to 0, the header section.
     */
    @Override
    public int getSectionForPosition(int i) {
        Section[] sections = getSections();
        int countSectionsBefore = countSectionsBefore(i);
        return (sections == null || countSectionsBefore >= sections.length) ? 0 : countSectionsBefore;
    }

    protected void bindItemHolder(int i, BaseViewHolder baseViewHolder, Cursor cursor) {
        if (baseViewHolder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) baseViewHolder;
            try {
                itemViewHolder.binding.labelText.setText(ContactDataReader.read(gson, cursor, false).getDisplayName());
            } catch (Throwable e) {
                DebugLog.logError(e);
            }
        } else {
            DebugLog.logWarning(new Throwable("Not list: Holder type missing: position=" + i + " holder=" + baseViewHolder.getClass().getSimpleName()));
        }
    }

    /**
     * Reads the row with the search flag set, then shows the display name above the matched data.
     */
    protected void bindSearchHolder(int i, BaseViewHolder baseViewHolder, Cursor cursor) {
        if (baseViewHolder instanceof SearchViewHolder) {
            SearchViewHolder searchViewHolder = (SearchViewHolder) baseViewHolder;
            try {
                ContactDataReader reader = ContactDataReader.read(gson, cursor, true);
                String primary = reader.getDisplayName();
                String secondary = reader.getSearchData();
                searchViewHolder.binding.title.setText(primary);
                searchViewHolder.binding.subtitle.setText(secondary);
                searchViewHolder.binding.subtitle.setVisibility(visibilityFor(primary, secondary, reader));
            } catch (Throwable e) {
                DebugLog.logError(e);
            }
        } else {
            DebugLog.logWarning(new Throwable("Not search: Holder type missing: position=" + i + " holder=" + baseViewHolder.getClass().getSimpleName()));
        }
    }

    /**
     * The footer's ActionViewHolder has nothing to bind, so it is not logged.
     */
    protected void bindSectionHolder(int i, BaseViewHolder baseViewHolder) {
        if (baseViewHolder instanceof TitleViewHolder) {
            ((TitleViewHolder) baseViewHolder).binding.caption.setText(this.sectionIndex.getSection(i).name);
        } else if (baseViewHolder instanceof TripleTextViewHolder) {
            ((TripleTextViewHolder) baseViewHolder).bind(firstText, secondText, thirdText);
        } else if (baseViewHolder instanceof SingleTextViewHolder) {
            ((SingleTextViewHolder) baseViewHolder).bind(searchText);
        } else if (!(baseViewHolder instanceof ActionViewHolder)) {
            DebugLog.logWarning(new Throwable("Not section: Holder type missing: position=" + i + " holder=" + baseViewHolder.getClass().getSimpleName()));
        }
    }

    /**
     * Each map entry is an extra row: 3 rows with header, two titles and footer give 3+4=7.
     */
    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        return this.sectionIndex != null ? itemCount + this.sectionIndex.size() : itemCount;
    }

    @Override
    public long getItemId(int i) {
        return this.sectionIndex == null ? super.getItemId(i) : this.sectionIndex.getItemId(i);
    }

    @Override
    public int getItemViewType(int i) {
        if (this.sectionIndex == null) {
            return 2;
        }
        return this.sectionIndex.getItemViewType(i);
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
}
