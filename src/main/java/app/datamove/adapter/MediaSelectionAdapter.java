/*
 * Adds multi-selection of media items, with checkable section headers, on top of the cursor
 * adapter. The selection is a list of BrowseItem objects looked up with equals; each change
 * through setSelected, toggleSelected or clearSelection refreshes the check marks of attached
 * holders, and holders that are not attached catch up when their next load starts. The checked
 * states of sections are recomputed after each new cursor is installed.
 */
package app.datamove.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.views.ThumbnailCacheView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MediaSelectionAdapter extends CursorMediaAdapter {
   /**
    * Keeps items in the order they were selected; setSelected and toggleSelected add an item only
    * when it is absent.
    */
   protected List selectedMedia = new ArrayList();

   protected MediaSelectionAdapter(Context context, Cursor cursor, boolean autoRequery) {
      super(context, cursor, autoRequery);
   }

   // A section is checked when it has no items or all of its items are selected.
   private void $updateSectionStates() {
      if(this.getSections() != null) {
         DebugLog.trace();

         for(int section = 0; section < this.getSections().length; ++section) {
            List items = this.getSectionItems(section);
            boolean defaultChecked = true;
            boolean allSelected = defaultChecked;
            if(items != null) {
               Iterator iterator = items.iterator();

               boolean selected = true;
               // Scans until the first unselected item: for items a, b, c with only a and b
               // selected the loop ends at c and the section is unchecked; with all three selected
               // it runs out and the section stays checked.
               do {
                  if(!iterator.hasNext()) {
                     allSelected = defaultChecked;
                     break;
                  }

                  selected = this.isSelected((BrowseItem)iterator.next());
               } while(selected);

               if(!selected) {
                  allSelected = false;
               }
            } else {
               allSelected = defaultChecked;
            }

            // Each header row is redrawn so its check box matches the stored state.
            this.setSectionChecked(section, allSelected);
            this.notifyItemChanged(this.getPositionForSection(section));
         }
      }

   }

   public void clearSelection() {
      // Skips the holder refresh when nothing was selected.
      if(this.getSelectedCount() != 0) {
         this.selectedMedia.clear();
         this.refreshHolders();
      }

   }

   public int getSelectedCount() {
      return this.selectedMedia.size();
   }

   public List getSelectedMedia() {
      return this.selectedMedia;
   }

   public boolean isSelected(BrowseItem media) {
      List selected = this.selectedMedia;
      boolean result;
      if(selected != null && selected.contains(media)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Redraws the items.size() rows right after the header view; for a header at position 4 with 3
    * items, positions 5 to 7 are refreshed. Does nothing until a recycler view and sections exist.
    */
   public void notifyAfterSection(View view, List items) {
      if(this.recyclerView != null && this.sections != null) {
         this.notifyItemRangeChanged(this.recyclerView.getChildAdapterPosition(view) + 1, items.size());
      }

   }

   /**
    * Checks the header only when every item is selected, and also for an empty list; the selection
    * itself is not changed here.
    */
   public void onSectionClicked(View view, List items) {
      DebugLog.trace();
      Iterator iterator = items.iterator();

      boolean allSelected;
      while(true) {
         boolean hasNext = iterator.hasNext();
         allSelected = true;
         if(!hasNext) {
            break;
         }

         if(!this.isSelected((BrowseItem)iterator.next())) {
            allSelected = false;
            break;
         }
      }

      this.setHeaderChecked(view, allSelected);
      if(this.recyclerView != null && this.sections != null) {
         int section = this.sections.getSectionIndex(this.recyclerView.getChildAdapterPosition(view));
         this.notifyItemChanged(this.getPositionForSection(section));
      }

   }

   /**
    * Every registered holder must be a SelectableMediaHolder for the cast to hold; detached
    * holders are skipped and pick up their state in onLoadStarting.
    */
   public void refreshHolders() {
      Iterator iterator = this.holders.iterator();

      while(iterator.hasNext()) {
         WeakReference reference = (WeakReference)iterator.next();
         if(reference != null) {
            MediaSelectionAdapter.SelectableMediaHolder holder = (MediaSelectionAdapter.SelectableMediaHolder)reference.get();
            if(holder != null && holder.isAttached()) {
               holder.refreshCheckState();
            }
         }
      }

   }

   @Override
   public void replaceCursor(Cursor cursor) {
      super.replaceCursor(cursor);
      // Runs after the swap so the section states reflect the new cursor.
      this.$updateSectionStates();
   }

   public void setSelected(BrowseItem media, boolean selected) {
      if(selected) {
         if(!this.isSelected(media)) {
            this.selectedMedia.add(media);
         }
      } else {
         this.selectedMedia.remove(media);
      }

      this.refreshHolders();
   }

   /**
    * Adds the item when absent and removes it when present, then refreshes the attached holders.
    */
   public void toggleSelected(BrowseItem media) {
      if(!this.isSelected(media)) {
         this.selectedMedia.add(media);
      } else {
         this.selectedMedia.remove(media);
      }

      this.refreshHolders();
   }

   public abstract class SelectableMediaHolder extends CursorMediaAdapter.MediaViewHolder {
      protected SelectableMediaHolder(ThumbnailCacheView view) {
         super(view);
      }

      public void refreshCheckState() {
         this.setCheckedState(MediaSelectionAdapter.this.isSelected(this.getMedia()));
      }

      protected void setCheckedState(boolean checked) {
         this.getThumbnailView().setChecked(checked);
      }

      @Override
      public void onLoadStarting() {
         super.onLoadStarting();
         // Applies the check mark for the newly bound media, since a recycled holder may still
         // show the previous item's state.
         this.refreshCheckState();
      }
   }
}
