/*
 * Binds media rows from a cursor into thumbnail view holders and forwards taps on them to a
 * pluggable item listener. Subclasses turn each cursor row into a BrowseItem, and onBindCursor
 * hands it to the holder and reports the bind to the listener. Holders are kept only through weak
 * references, so the adapter can cancel their thumbnail loads when the cursor is replaced or
 * dropped without keeping recycled views alive. The inner holder also records, in one list shared
 * across the adapter, which cloud media still have thumbnails being created, so a view that is
 * rebound to such an item can show the creating placeholder.
 */
package app.datamove.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.db.ThumbnailCache;
import com.lanretix.android.welsavio.views.ThumbnailCacheView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CursorMediaAdapter extends AlbumCounter {
   /**
    * Shared by every registered holder; a tap is ignored while no item listener is set or when no
    * media is found for the tapped view.
    */
   private final View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         if(CursorMediaAdapter.this.itemListener != null) {
            BrowseItem media = CursorMediaAdapter.this.getMediaForView(view);
            List items = CursorMediaAdapter.this.getItemsForView(view);
            if(media != null) {
               CursorMediaAdapter.this.itemListener.onItemClicked(view, items, media);
            }
         }

      }
   };
   private ThumbnailLoader displayConfig;
   protected cache.ThumbnailCache fileLoader;
   /**
    * Weak references to registered holders, so holders referenced nowhere else can be collected;
    * references whose holder is gone are skipped when iterating, not removed.
    */
   protected List holders;
   protected LayoutInflater inflater;
   protected ItemListener itemListener;
   protected ThumbnailCache mediaDatabase;
   /**
    * Despite the name, holds media IDs of cloud items whose thumbnail is still being created;
    * MediaViewHolder.onThumbnailUpdated fills and empties it, and onPlaceholderShown reads it.
    */
   private final List selectedPaths;

   protected CursorMediaAdapter(Context context, Cursor cursor, boolean autoRequery) {
      super(context, cursor, autoRequery);
      this.mediaDatabase = null;
      this.fileLoader = null;
      this.holders = new ArrayList();
      this.selectedPaths = new ArrayList();
      this.inflater = LayoutInflater.from(context);
   }

   /**
    * Cancels thumbnail loading on each holder that is still reachable; null or cleared references
    * are passed over.
    */
   public void releaseHolders() {
      Iterator iterator = this.holders.iterator();

      while(iterator.hasNext()) {
         WeakReference reference = (WeakReference)iterator.next();
         if(reference != null) {
            CursorMediaAdapter.MediaViewHolder holder = (CursorMediaAdapter.MediaViewHolder)reference.get();
            if(holder != null) {
               holder.releaseThumbnail();
            }
         }
      }

   }

   static List selectedPathsOf(CursorMediaAdapter adapter) {
      return adapter.selectedPaths;
   }

   @Override
   protected void onContentChanged() {}

   @Override
   protected void onBindCursor(BaseViewHolder viewHolder, Cursor cursor) {
      if(viewHolder instanceof CursorMediaAdapter.MediaViewHolder) {
         try {
            CursorMediaAdapter.MediaViewHolder holder = (CursorMediaAdapter.MediaViewHolder)viewHolder;
            BrowseItem media = this.getMediaFromCursor(cursor);
            holder.setMedia(media);
            ItemListener listener = this.itemListener;
            if(listener != null) {
               listener.onItemBound(media);
            }
         } catch (Throwable e) {
            DebugLog.error(e);
         }
      }

   }

   /**
    * Swaps in a null cursor and closes the cursor it replaced, then cancels loads on the holders.
    */
   public void refreshAll() {
      StorageUtils.closeCursor(this.swapCursor((Cursor)null));
      this.releaseHolders();
   }

   protected Point getDisplaySize(Activity activity) {
      Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
      Point point = new Point();
      defaultDisplay.getSize(point);
      return point;
   }

   protected ThumbnailLoader getDisplayConfig() {
      return this.displayConfig;
   }

   protected void resizeSquare(View view, int size) {
      this.resizeView(view, size, size);
   }

   /**
    * New layout params are written only when width or height actually differ, which avoids another
    * layout request on unchanged binds; a null view or a view without layout params is left alone.
    */
   protected void resizeView(View view, int width, int height) {
      if(view != null) {
         ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
         if(layoutParams != null && (layoutParams.height != height || layoutParams.width != width)) {
            layoutParams.height = height;
            layoutParams.width = width;
            view.setLayoutParams(layoutParams);
         }
      }
   }

   /**
    * Changes only the width and keeps the current height.
    */
   protected void setViewWidth(View view, int width) {
      if(view != null && view.getLayoutParams() != null) {
         this.resizeView(view, width, view.getLayoutParams().height);
      }
   }

   // Tracks the holder weakly and routes clicks on its item view to the item listener.
   protected void registerHolder(CursorMediaAdapter.MediaViewHolder holder) {
      this.holders.add(new WeakReference(holder));
      holder.itemView.setTag(holder);
      holder.itemView.setOnClickListener(this.clickListener);
   }

   /**
    * Holder loads are cancelled and section state reset before the swap; the previous cursor
    * returned by swapCursor is then closed, so callers must not keep using it.
    */
   public void replaceCursor(Cursor cursor) {
      this.releaseHolders();
      this.updateSections(false);
      StorageUtils.closeCursor(this.swapCursor(cursor));
   }

   public void setDisplayConfig(ThumbnailLoader config) {
      this.displayConfig = config;
   }

   public void setFileLoader(cache.ThumbnailCache loader) {
      this.fileLoader = loader;
   }

   public void setItemListener(CursorMediaAdapter.ItemListener listener) {
      this.itemListener = listener;
   }

   public void setMediaDatabase(ThumbnailCache database) {
      this.mediaDatabase = database;
   }

   public abstract void updateSections(boolean checked);

   protected abstract BrowseItem getMediaFromCursor(Cursor cursor);

   public interface ItemClickListener extends CursorMediaAdapter.ItemListener {
      void onItemSelected(View view, Object item);
   }

   public interface ItemListener {
      void onItemBound(Object item);

      void onItemClicked(View view, List items, Object item);
   }

   public abstract class MediaViewHolder extends ThumbnailMediaHolder {
      protected MediaViewHolder(ThumbnailCacheView view) {
         super(view);
      }

      /**
       * A holder counts as attached only while its thumbnail view has a parent.
       */
      protected boolean isAttached() {
         View view = this.thumbnailView;
         boolean attached;
         if(view != null && view.getParent() != null) {
            attached = true;
         } else {
            attached = false;
         }

         return attached;
      }

      @Override
      public void onPlaceholderShown() {
         super.onPlaceholderShown();
         // For cloud media whose ID is still listed as creating, the plain placeholder is replaced
         // with the creating one; the cast requires the media to implement
         // CloudMediaThumbnailLoader.MediaInterface whenever the view reports cloud media.
         if(this.thumbnailView.isCloudMedia() && CursorMediaAdapter.selectedPathsOf(CursorMediaAdapter.this).contains(((CloudMediaThumbnailLoader.MediaInterface)this.getMedia()).getMediaId())) {
            ThumbnailCacheView view = this.thumbnailView;
            view.setPlaceholderResource(view.getCreatingThumbnailRes(), false);
         }

      }

      @Override
      public void onThumbnailUpdated(boolean loaded, boolean creating) {
         super.onThumbnailUpdated(loaded, creating);
         // Only updates that did not load, for cloud media, touch the list. For example, a
         // not-loaded, creating update for ID "x" adds "x" once; a later not-loaded, non-creating
         // update removes it; a loaded update leaves the list as it is.
         if(!loaded && this.thumbnailView.isCloudMedia()) {
            String mediaId = ((CloudMediaThumbnailLoader.MediaInterface)this.getMedia()).getMediaId();
            boolean contains = CursorMediaAdapter.selectedPathsOf(CursorMediaAdapter.this).contains(mediaId);
            if(creating && !contains) {
               CursorMediaAdapter.selectedPathsOf(CursorMediaAdapter.this).add(mediaId);
            } else if(!creating && contains) {
               CursorMediaAdapter.selectedPathsOf(CursorMediaAdapter.this).remove(mediaId);
            }
         }

      }

      public ThumbnailCacheView getThumbnailView() {
         return this.thumbnailView;
      }
   }
}
