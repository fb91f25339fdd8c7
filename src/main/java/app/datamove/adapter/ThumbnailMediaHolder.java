/*
 * Wraps a ThumbnailCacheView in a view holder and registers itself as that view's load-cycle
 * listener, so subclasses override only the callbacks they need; the defaults do nothing. The
 * current media is read from the view itself, and setMedia passes new media to the view only when
 * the reference differs.
 */
package app.datamove.adapter;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.views.ThumbnailCacheView;
import com.lanretix.android.welsavio.views.ThumbnailLoadView;

public abstract class ThumbnailMediaHolder extends BaseViewHolder implements ThumbnailLoadView.LoadCycleListener {
   protected final ThumbnailCacheView thumbnailView;

   protected ThumbnailMediaHolder(ThumbnailCacheView view) {
      super(view);
      this.thumbnailView = view;
      this.thumbnailView.setLoadCycleListener(this);
   }

   public BrowseItem getMedia() {
      return this.thumbnailView.getMedia();
   }

   @Override
   public void onLoadFinished() {}

   @Override
   public void onLoadReset() {}

   @Override
   public void onLoadStarting() {}

   @Override
   public void onPlaceholderShown() {}

   @Override
   public void onThumbnailUpdated(boolean loaded, boolean creating) {}

   /**
    * Stops any thumbnail load still in progress for this view.
    */
   public void releaseThumbnail() {
      this.thumbnailView.cancelLoading();
   }

   public void setMedia(BrowseItem media) {
      BrowseItem current = this.getMedia();
      // Compares by reference, so an equal but distinct item is still passed on, while the same
      // object is only logged.
      if(current != media) {
         this.thumbnailView.setMedia(media);
      } else {
         StringBuilder message = new StringBuilder();
         message.append("setMedia already same object. mMedia:");
         message.append(current);
         message.append(", media:");
         message.append(media);
         DebugLog.debug(message.toString());
      }
   }

   public void setMediaWithFlag(BrowseItem media, boolean force) {
      BrowseItem current = this.getMedia();
      // force passes the media on even when it is the same object, and is handed to updateMedia as
      // well.
      if(force || current != media) {
         this.thumbnailView.updateMedia(media, force);
      } else {
         StringBuilder message = new StringBuilder();
         message.append("setMedia already same object. mMedia:");
         message.append(current);
         message.append(", media:");
         message.append(media);
         DebugLog.debug(message.toString());
      }
   }
}
