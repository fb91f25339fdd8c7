/*
 * Shows a message dialog in a custom layout instead of the parent's AlertDialog, with up to three
 * tappable text views acting as buttons. The factories pack the message resource id and button
 * labels into the arguments and set the target fragment and request code, which the parent's
 * onAttach uses to resolve the callback. onCreateDialog reads the request code and returns a bare
 * dialog, and inflateBinding fills the layout from the arguments. A tap dismisses the dialog
 * first, then reports the request code and any caller bundle to the callback.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.DetailRowBinding;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.R;

public class LayoutDialogFragment
   extends MessageDialogFragment3
{
   /**
    * Holds the layout inflated in inflateBinding until onDestroyView clears it.
    */
   DetailRowBinding binding;
   
   /**
    * Hides the parent's method of the same signature, so calls through this class get the custom
    * layout rather than a ConfirmDialogFragment. The stored negativeId makes the first text view
    * appear as the negative button.
    */
   public static MessageDialogFragment3 newMessageNegativeInstance(
      int messageId, int positiveId, int negativeId,
      Fragment targetFragment, int requestCode)
   {
      Bundle args = new Bundle();
      args.putInt("messageRes", messageId);
      args.putInt("positiveId", positiveId);
      args.putInt("negativeId", negativeId);
      
      LayoutDialogFragment result = new LayoutDialogFragment();
      result.setTargetFragment(targetFragment, requestCode);
      result.setArguments(args);
      return result;
   }
   
   /**
    * Each handler calls dismiss() before invoking the callback, using the parent's request code and
    * args.
    */
   private void onPositiveButtonClick(View v)
   {
      dismiss();
      if (this.callback != null)
         this.callback.onPositive(this.requestCode, this.callbackArgs);
   }
   
   private void onNegativeButtonClick(View v)
   {
      dismiss();
      if (this.callback != null)
         this.callback.onNegative(this.requestCode, this.callbackArgs);
   }
   
   private void onOptionButtonClick(View v)
   {
      dismiss();
      if (this.callback != null)
         this.callback.onNeutral(this.requestCode, this.callbackArgs);
   }
   
   /**
    * The neutral label goes under optionId, which makes the second text view visible.
    */
   public static MessageDialogFragment3 newOptionInstance(
      int messageId, int positiveId, int negativeId, int neutralId,
      Fragment targetFragment, int requestCode)
   {
      Bundle args = new Bundle();
      args.putInt("messageRes", messageId);
      args.putInt("positiveId", positiveId);
      args.putInt("negativeId", negativeId);
      args.putInt("optionId", neutralId);
      
      LayoutDialogFragment result = new LayoutDialogFragment();
      result.setTargetFragment(targetFragment, requestCode);
      result.setArguments(args);
      return result;
   }
   
   @Override
   public void onDestroyView()
   {
      super.onDestroyView();
      // Drops the view references so the fragment does not keep the destroyed layout.
      binding = null;
   }
   
   /**
    * Skips the parent's AlertDialog building, but the request code must still be read before any
    * tap reports it.
    */
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      this.readRequestCode(savedInstanceState);
      return this.createBareDialog();
   }
   
   @Override
   protected View inflateBinding(LayoutInflater inflater, ViewGroup container)
   {
      binding = DetailRowBinding.inflate(inflater);
      
      Bundle args = getArguments();
      
      if (args == null)
         return binding.getRoot();
      
      // A messageStr argument wins over messageRes, and the resource text is looked up only when
      // the string is null.
      String message =  args.getString("messageStr");
      int messageId = args.getInt("messageRes");
      int positiveId = args.getInt("positiveId", R.string.dialog_ok);
      this.callbackArgs = args.getParcelable("bundle");
      
      if (message == null)
         message = this.getString(messageId);
      
      if (StringUtils.isEmpty(message))
      {
         binding.fourthText.setText(messageId);
      }
      else
      {
         // Rendered as HTML with clickable links only when "<a href=" occurs before a later
         // "</a>", and text with just one of the two is shown literally. Unlike the parent, a
         // "<font" tag alone does not switch to HTML.
         int href = message.indexOf("<a href=");
         boolean linked = false;
         
         if (href >= 0)
         {
            int closeTag = message.indexOf("</a>");
            
            if (closeTag > 0 && href < closeTag)
               linked = true;
         }
         
         if (linked)
         {
            binding.fourthText.setText(Html.fromHtml(message));
            binding.fourthText.setMovementMethod(LinkMovementMethod.getInstance());
         }
         else
         {
            binding.fourthText.setText(message);
         }
      }
      
      binding.thirdText.setText(positiveId);
      binding.thirdText.setOnClickListener(v -> {
         this.onPositiveButtonClick(v);
      });
      
      // Key presence decides, so any stored value shows the button. When the key is absent, GONE
      // removes the view from the layout.
      if (args.containsKey("negativeId"))
      {
         binding.firstText.setText(args.getInt("negativeId", R.string.dialog_cancel));
         binding.firstText.setOnClickListener(v -> {
            this.onNegativeButtonClick(v);
         });
      }
      else
         binding.firstText.setVisibility(View.GONE);
      
      if (args.containsKey("optionId"))
      {
         binding.secondText.setVisibility(View.VISIBLE);
         
         binding.secondText.setText(args.getInt("optionId", R.string.message_dialog_option_id));
         
         binding.secondText.setOnClickListener(v -> {
            this.onOptionButtonClick(v);
         });
      }
      else
         binding.secondText.setVisibility(View.GONE);
      
      return binding.getRoot();
   }
   
   public LayoutDialogFragment()
   {
      super(true);
   }
}
