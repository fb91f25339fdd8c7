/*
 * Base activity that routes titles, the back key and a progress indicator through a toolbar and a
 * progress view supplied by subclasses. Subclasses call setToolbarViews, then bindToolbar to hook
 * toolbar taps. Until then, and once the activity is finishing or destroyed, areViewsBound is
 * false and nearly every method falls back or does nothing. Progress is shown or hidden by
 * checking the current visibility and then posting the change with runOnUiThread. Both the back
 * key and the toolbar's BACK button end in handleBackPress.
 */
package com.lanretix.android.welsavio.activities.commons;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FragmentHost;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import app.contacts.StorageUtils;

/**
 * メインコンテンツに一つの{@link DataDefenderToolbar}を持つ
 */
public abstract class ToolbarActivity
   extends AppCompatActivity
   implements FragmentHost
{
   // general
   /**
    * {@code false}のとき戻るキーを処理しない
    */
   private boolean backEnabled = true;
   
   // views
   static public class ToolbarViews
   {
      private final DataDefenderToolbar toolbar;
      private final View progressView;
      
      public ToolbarViews(DataDefenderToolbar toolbar, View progressView)
      {
         this.toolbar = toolbar;
         this.progressView = progressView;
      }
   }
   /**
    * Stays null until setToolbarViews is called; while it is null, areViewsBound logs a warning
    * and returns false.
    */
   private ToolbarViews views = null;
   
   protected void setToolbarViews(ToolbarViews views)
   {
      this.views = views;
   }
   
   /**
    * 終了時、破棄された場合は{@code null}を返す！
    */
   @Override
   public FragmentActivity getHostActivity()
   {
      try
      {
         // A finishing activity yields null even before it is destroyed, so callers stop using it
         // as soon as finish() has been called.
         if (this.isFinishing())
         {
            DebugLog.logWarning(new Throwable(), "finishing");
         }
         else
         {
            if (this.isDestroyed() == false)
               return this;
            
            DebugLog.logWarning(new Throwable(), "destroyed");
         }
      }
      catch (Throwable e)
      {
         DebugLog.logException(e);
      }
      
      return null;
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // When views are unbound or back is disabled, the key goes to the default handling
      // untouched.
      if (this.areViewsBound() && this.backEnabled)
      {
         if (keyCode == KeyEvent.KEYCODE_BACK)
         {
            // The base handleBackPress always returns true, so the back key is consumed even when
            // canFinish refuses.
            if (this.handleBackPress())
               return true;
         }
      }
      
      return super.onKeyDown(keyCode, event);
   }
   
   /**
    * The visibility test reads the view's current state, so a change that is already posted but
    * has not yet run is not seen.
    */
   public synchronized void showProgress()
   {
      if (this.areViewsBound() == false)
         return;
      
      if (this.views == null || this.views.progressView == null)
      {
         DebugLog.logWarning(new Throwable(), "progress null");
      }
      else
      {
         try
         {
            if (this.views.progressView.getVisibility() == View.VISIBLE)
            {
               DebugLog.logDebug("already visible");
            }
            else
            {
               // runOnUiThread runs the action at once on the UI thread and posts it otherwise, so
               // a caller off the UI thread still gets the change applied there.
               this.runOnUiThread(() -> {
                  this.showProgressView();
               });
               
               DebugLog.logDebug("visible");
            }
         }
         catch (Throwable e)
         {
            DebugLog.logException(e);
         }
      }
   }
   
   private void showProgressView()
   {
      // Rechecks binding because a posted action can run after the activity has begun finishing.
      if (this.areViewsBound())
         this.views.progressView.setVisibility(View.VISIBLE);
   }
   
   public synchronized void hideProgress()
   {
      if (this.areViewsBound() == false)
         return;
      
      if (this.views == null || this.views.progressView == null)
      {
         DebugLog.logWarning(new Throwable(), "progress null");
      }
      else
      {
         try
         {
            if (this.views.progressView.getVisibility() == View.VISIBLE)
            {
               this.runOnUiThread(() -> {
                  this.hideProgressView();
               });
               
               DebugLog.logDebug("gone");
            }
            else
            {
               DebugLog.logDebug("already gone");
            }
         }
         catch (Throwable e)
         {
            DebugLog.logException(e);
         }
      }
   }
   
   private void hideProgressView()
   {
      if (this.areViewsBound())
         this.views.progressView.setVisibility(View.GONE);
   }
   
   /**
    * {@code true}: 処理した
    * <p>
    * finish()は必要なときだけ
    */
   protected boolean handleBackPress()
   {
      // The activity finishes only when views are bound. A subclass can override canFinish to keep
      // the user on the screen while the key is still consumed.
      if (this.canFinish())
         this.finish();
      
      // consume
      return true;
   }
   
   protected boolean canFinish()
   {
      return this.areViewsBound();
   }
   
   /**
    * getHostActivity returns null when the activity is finishing or destroyed, so this is false
    * then even if views were set.
    */
   protected boolean areViewsBound()
   {
      if (this.getHostActivity() == null)
         return false;
      
      if (this.views == null)
      {
         DebugLog.logWarning(new Throwable(), "not bind views");
         return false;
      }
      
      return true;
   }
   
   /**
    * Dialogs ask this before passing a possible login change on to the application; only a live
    * activity is passed on.
    */
   public boolean shouldNotifyApplication()
   {
      return this.getHostActivity() != null;
   }
   
   protected DataDefenderToolbar getToolbar()
   {
      if (this.areViewsBound())
      {
         if (this.views != null && this.views.toolbar != null)
            return this.views.toolbar;
         
         DebugLog.logWarning(new Throwable(), "toolbar null");
      }
      
      return null;
   }
   
   @Override
   public void setTitle(int titleId)
   {
      // Before views are bound, the platform title is set instead.
      DataDefenderToolbar toolbar = this.getToolbar();
      if (toolbar == null)
      {
         super.setTitle(titleId);
      }
      else
      {
         toolbar.setTitle(titleId);
      }
   }
   
   @Override
   public void setTitle(CharSequence title)
   {
      Toolbar toolbar = this.getToolbar();
      if (toolbar == null)
      {
         super.setTitle(title);
      }
      else
      {
         toolbar.setTitle(title);
      }
   }
   
   protected void setBackEnabled(boolean enable)
   {
      this.backEnabled = enable;
   }
   
   protected boolean isProgressVisible()
   {
      if (this.areViewsBound() == false)
         return false;
      
      if (this.views == null || this.views.progressView == null)
      {
         DebugLog.logWarning(new Throwable(), "progress null");
         return false;
      }
      
      try
      {
         return this.views.progressView.getVisibility() == View.VISIBLE;
      }
      catch (Throwable e)
      {
         DebugLog.logException(e);
         return false;
      }
   }
   
   protected void onToolbarAction(DataDefenderToolbar.ToolbarButton button)
   {
      // Only BACK is handled, and this path does not consult backEnabled.
      if (button == DataDefenderToolbar.ToolbarButton.BACK)
         this.handleBackPress();
   }
   
   /**
    * 破棄されている場合スルーする
    */
   protected void updateOrientation()
   {
      if (this.areViewsBound() == false)
         return;
      
      // Small screens are locked to portrait, and all others follow the user's orientation
      // setting.
      if (StorageUtils.isSmallScreen(this))
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      else
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
   }
   
   /**
    * Call after setToolbarViews; otherwise the toolbar is null and no listener is attached.
    */
   protected DataDefenderToolbar bindToolbar()
   {
      DataDefenderToolbar toolbar = this.getToolbar();
      if (toolbar != null)
         toolbar.setOnToolbarListener(this::onToolbarAction);
      
      return toolbar;
   }
   
   @Override
   public Context asContext()
   {
      return this;
   }
}
