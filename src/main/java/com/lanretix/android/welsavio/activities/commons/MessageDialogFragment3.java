/*
 * Builds simple confirmation dialogs with AlertDialog and reports the user's choice back through a
 * DialogCallback. Each static factory packs the message (a resource id or a string), button
 * labels, an optional title and an optional caller bundle into the fragment arguments, and all
 * shown factories create a ConfirmDialogFragment. onAttach picks the callback from the target
 * fragment or the activity, and onCreateDialog turns the arguments into text and buttons. Each
 * button or cancel then forwards the request code and the caller bundle. Whether the negativeId
 * and optionId keys are present decides whether those buttons exist; their values only set the
 * labels.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.talrino.BaseDialogFragment;
import app.ui.binding.FourTextBinding;
import app.ui.binding.TextViewBinding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.R;

public class MessageDialogFragment3
   extends BaseDialogFragment
{
   public static final String TAG = "k";
   /**
    * Resolved once in onAttach; while it is null, taps and cancels reach no one.
    */
   protected DialogCallback callback;
   /**
    * Read from the "bundle" argument in onCreateDialog and handed unchanged to every callback
    * method, so it is null when no bundle was given.
    */
   protected Bundle callbackArgs = null;
   
   /**
    * With no target fragment, only an activity that is a CallbackProvider can receive the result,
    * and the positive label falls back to dialog_ok.
    */
   public static MessageDialogFragment3 newMessageInstance(int messageId)
   {
      Bundle args = new Bundle();
      args.putInt("messageRes", messageId);
      
      MessageDialogFragment3 result = new ConfirmDialogFragment();
      result.setArguments(args);
      
      return result;
   }
   
   public static MessageDialogFragment3 newMessagePositiveInstance(
      int messageId, int positiveId)
   {
      Bundle args = new Bundle();
      args.putInt("messageRes", messageId);
      args.putInt("positiveId", positiveId);
      
      MessageDialogFragment3 result = new ConfirmDialogFragment();
      result.setArguments(args);
      
      return result;
   }
   
   /**
    * onAttach uses the target fragment to find the callback, and every callback receives the
    * request code.
    */
   public static MessageDialogFragment3 newMessageNegativeInstance(
      int messageId, int positiveId, int negativeId,
      Fragment targetFragment, int requestCode)
   {
      Bundle args = new Bundle();
      args.putInt("messageRes", messageId);
      args.putInt("positiveId", positiveId);
      args.putInt("negativeId", negativeId);
      
      MessageDialogFragment3 result = new ConfirmDialogFragment();
      result.setTargetFragment(targetFragment, requestCode);
      
      result.setArguments(args);
      return result;
   }
   
   public static MessageDialogFragment3 newMessagePositiveTargetInstance(
      int messageId, int positiveId, Fragment targetFragment, int requestCode)
   {
      Bundle args = new Bundle();
      args.putInt("messageRes", messageId);
      args.putInt("positiveId", positiveId);
      
      MessageDialogFragment3 result = new ConfirmDialogFragment();
      result.setTargetFragment(targetFragment, requestCode);
      result.setArguments(args);
      
      return result;
   }
   
   /**
    * Bundle第五引数で渡す。
    * [positive].onPositive(targetRequestCode, args)
    */
   public static MessageDialogFragment3 newMessageBundleInstance(
      int messageId, int positiveId,
      Fragment targetFragment, int requestCode, Bundle args)
   {
      Bundle temp = new Bundle();
      temp.putInt("messageRes", messageId);
      temp.putInt("positiveId", positiveId);
      // The caller's bundle travels inside the fragment arguments, so it is kept with them when
      // the fragment is recreated and comes back as callbackArgs.
      temp.putParcelable("bundle", args);
      
      MessageDialogFragment3 result = new ConfirmDialogFragment();
      result.setTargetFragment(targetFragment, requestCode);
      result.setArguments(temp);
      
      return result;
   }
   
   public static MessageDialogFragment3 newStringMessageInstance(
      String message, int positiveId, int negativeId,
      Fragment targetFragment, int requestCode)
   {
      Bundle args = new Bundle();
      args.putString("messageStr", message);
      args.putInt("positiveId", positiveId);
      args.putInt("negativeId", negativeId);
      
      MessageDialogFragment3 result = new ConfirmDialogFragment();
      result.setTargetFragment(targetFragment, requestCode);
      
      result.setArguments(args);
      return result;
   }
   
   public static MessageDialogFragment3 newStringMessageBundleInstance(
      String message, int positiveId, int negativeId,
      Fragment targetFragment, int requestCode, Bundle bundle)
   {
      Bundle args = new Bundle();
      args.putString("messageStr", message);
      args.putInt("positiveId", positiveId);
      args.putInt("negativeId", negativeId);
      // A null bundle is simply not stored, and getParcelable then yields null callbackArgs.
      if (bundle != null)
         args.putParcelable("bundle", bundle);
      
      MessageDialogFragment3 result = new ConfirmDialogFragment();
      result.setTargetFragment(targetFragment, requestCode);
      
      result.setArguments(args);
      return result;
   }
   
   public static MessageDialogFragment3 newStringPositiveInstance(
      String message, int positiveId,
      Fragment targetFragment, int requestCode)
   {
      Bundle args = new Bundle();
      args.putString("messageStr", message);
      args.putInt("positiveId", positiveId);
      
      MessageDialogFragment3 result = new ConfirmDialogFragment();
      result.setTargetFragment(targetFragment, requestCode);
      
      result.setArguments(args);
      return result;
   }
   
   /**
    * negativeId -1は渡さない
    */
   public static MessageDialogFragment3 newTitledInstance(
      int titleId, int contentId,
      int positiveId, int negativeId,
      Fragment targetFragment, int requestCode)
   {
      Bundle args = new Bundle();
      args.putInt("title", titleId);
      args.putInt("messageRes", contentId);
      args.putInt("positiveId", positiveId);
      // -1 acts as a sentinel. Leaving the key out is the only way to suppress the negative
      // button, because onCreateDialog tests whether the key is present.
      if (negativeId != -1)
         args.putInt("negativeId", negativeId);
      
      MessageDialogFragment3 result = new ConfirmDialogFragment();
      result.setTargetFragment(targetFragment, requestCode);
      
      result.setArguments(args);
      return result;
   }
   
   @Override
   public void onAttach(final Activity activity)
   {
      super.onAttach(activity);
      
      // A non-null callback from getTargetFragment() takes precedence. Otherwise the activity is asked. If
      // neither is a CallbackProvider, callback stays null and every tap and cancel is ignored.
      Fragment parent = this.getTargetFragment();
      if (parent instanceof CallbackProvider)
      {
         this.callback = ((CallbackProvider)parent).getCallback();
         if (this.callback != null)
            return;
      }
      
      if (activity instanceof CallbackProvider)
      {
         this.callback = ((CallbackProvider)activity).getCallback();
      }
   }
   
   /**
    * onCreateDialog makes the dialog non-cancelable, so back presses and outside taps do not reach
    * this; only a cancel made in code does.
    */
   @Override
   public void onCancel(DialogInterface dialog)
   {
      super.onCancel(dialog);
      
      if (this.callback != null)
         this.callback.onDialogCancelled(this.requestCode, this.callbackArgs);
   }
   
   /**
    * Nothing to bind, since this class builds its content with AlertDialog rather than a
    * FourTextBinding.
    */
   @Override
   protected void bindContent(FourTextBinding binding) {
   }
   
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      // -1 marks a title or message resource as absent, and the positive label defaults to
      // dialog_ok.
      int titleId = -1;
      String message = null;
      int messageId = -1;
      int positiveId = R.string.dialog_ok;
      
      Bundle args = getArguments();
      if (args != null)
      {
         titleId = args.getInt("title", -1);
         message = args.getString("messageStr", null);
         messageId = args.getInt("messageRes", -1);
         positiveId = args.getInt("positiveId", R.string.dialog_ok);
         this.callbackArgs = args.getParcelable("bundle");
      }
      
      // Must run before any button can be tapped, because every click handler reports
      // this.requestCode.
      this.readRequestCode(savedInstanceState);
      
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
      
      if (titleId != -1)
         builder.setTitle(titleId);
      
      // A messageStr argument wins, and the resource is read only when no string was given. With
      // neither, the dialog shows no message.
      if (message == null && messageId != -1)
         message = this.getString(messageId);
      
      if (StringUtils.hasText(message))
      {
         boolean plain = true;
         
         // The text is rendered as HTML in its own TextView when "<a href=" comes before a later
         // "</a>", or when any "<font" tag appears. For example, "Read <a href=...>terms</a>" gets
         // a clickable link, while a lone "</a>" stays plain.
         int href = message.indexOf("<a href=");
         if (href >= 0)
         {
            int closeTag = message.indexOf("</a>");
            
            if (closeTag > 0 && href < closeTag)
            {
               plain = false;
            }
         }
         
         int font = message.indexOf("<font");
         if (font >= 0)
         {
            plain = false;
         }
         
         Activity activity = this.getActivity();
         // Without an activity there is no inflater, so any markup is shown as plain text.
         if (plain || activity == null)
         {
            builder.setMessage(message);
         }
         else
         {
            TextViewBinding binding =
               TextViewBinding.inflate(activity.getLayoutInflater());
            
            TextView text = binding.getRoot();
            text.setText(Html.fromHtml(message));
            text.setMovementMethod(LinkMovementMethod.getInstance());
            
            builder.setView(text);
         }
      }
      
      // The positive button is always present.
      builder.setPositiveButton(positiveId, (dialog, which) -> {
         this.onPositiveClicked(dialog, which);
      });
      
      // negative
      if (args != null && args.containsKey("negativeId"))
      {
         builder.setNegativeButton(args.getInt("negativeId", R.string.dialog_cancel), (dialog, which) -> {
            this.onNegativeClicked(dialog, which);
         });
      }
      
      // neutral
      if (args != null && args.containsKey("optionId"))
      {
         // The neutral label defaults to dialog_cancel here, while LayoutDialogFragment uses
         // message_dialog_option_id.
         builder.setNeutralButton(args.getInt("optionId", R.string.dialog_cancel), (dialog, which) -> {
            this.onNeutralClicked(dialog, which);
         });
      }
      
      // Back presses and outside taps no longer close the dialog, so the user must pick a button.
      this.setCancelable(false);
      return builder.create();
   }
   
   /**
    * AlertDialog closes itself on any button, so these handlers only forward to the callback;
    * LayoutDialogFragment's handlers dismiss first.
    */
   private void onPositiveClicked(DialogInterface d, int which)
   {
      if (this.callback != null)
         this.callback.onPositive(this.requestCode, this.callbackArgs);
   }
   
   private void onNegativeClicked(DialogInterface d, int which)
   {
      if (this.callback != null)
         this.callback.onNegative(this.requestCode, this.callbackArgs);
   }
   
   private void onNeutralClicked(DialogInterface d, int which)
   {
      if (this.callback != null)
         this.callback.onNeutral(this.requestCode, this.callbackArgs);
   }
   
   /**
    * Commits with state loss allowed, so showing after onSaveInstanceState does not throw, though
    * the dialog may then be absent after the activity is restored.
    */
   @Override
   public void show(FragmentManager manager, String tag)
   {
      FragmentTransaction ft = manager.beginTransaction();
      
      ft.add(this, tag);
      
      ft.commitAllowingStateLoss();
   }
   
   /**
    * Dismisses without failing when the state is already saved or the dialog is gone.
    */
   protected void dismissSafely()
   {
      try
      {
         this.dismissAllowingStateLoss();
      }
      catch (Throwable e)
      {
         DebugLog.error(e);
      }
   }
   
   /**
    * dialogId carries the request code given to the factory, and args carries the caller bundle or
    * null.
    */
   public interface DialogCallback
   {
      void onPositive(int dialogId, Bundle args);
      
      void onNegative(int dialogId, Bundle args);
      
      void onNeutral(int dialogId, Bundle args);
      
      void onDialogCancelled(int dialogId, Bundle args);
   }
   
   /**
    * Implemented by a target fragment or an activity to supply the callback in onAttach.
    */
   public interface CallbackProvider
   {
      DialogCallback getCallback();
   }
   
   /**
    * The flag is handed to BaseDialogFragment. LayoutDialogFragment passes true, while the
    * no-argument form below passes false.
    */
   public MessageDialogFragment3(boolean custom)
   {
      super(custom);
   }
   
   public MessageDialogFragment3()
   {
      super(false);
   }
}
