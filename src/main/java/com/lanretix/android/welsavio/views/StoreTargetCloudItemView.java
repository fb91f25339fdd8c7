/*
 * A LinearLayout row that shows the cloud-backup result for one BackupTarget: an icon, a name, a
 * count label, an optional message line and an optional tappable link. onFinishInflate creates the
 * view binding, and until then each bind method returns early. Four bind methods fill the same
 * views from different inputs (raw counts, a BackupResult with status and error span, media
 * counts, or a result's time and counts). Each picks its label and message strings by target, by
 * the paid flag and by whether the success count is zero or falls short of the total. Targets that
 * a method's switch does not list get only the icon and name from it.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.StoreTargetCloudItemBinding;

import app.backup.modules.ModuleType;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sms.backup.CmailSupport;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.ProcessPreferences;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreTargetCloudItemView extends LinearLayout {

    /**
     * Null until onFinishInflate binds the inflated children.
     */
    @Nullable StoreTargetCloudItemBinding binding = null;
    /**
     * Stored by bindTargetDetails and bindCountState before their binding check, so it is kept
     * even when nothing is drawn.
     */
    @Nullable private BRInfo brInfo = null;

    public StoreTargetCloudItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreTargetCloudItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads label_details and attaches the given span to every match of the fixed word in the
     * pattern, so only that word is tappable. If the word does not occur, the text is returned
     * without a span. SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at either edge from becoming
     * part of the link.
     */
    private SpannableString createLinkText( @NonNull ClickableSpan clickableSpan) {
        Context context = getContext();

        // 表示文字列
        String text = context.getString(R.string.label_details);

        // 特定の文字列のみリンクにする
        SpannableString spannable = new SpannableString(text);
        Pattern pattern = Pattern.compile("こちら");

        Matcher matcher = pattern.matcher(spannable);

        while (matcher.find()) {
            spannable.setSpan(
                    clickableSpan,
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Removes the container's bottom margin. It is used when no error link is shown, and the cast
     * requires the container's parent to supply margin layout params.
     */
    private void resetBottomMargin(){

        if(  binding == null )
            return;

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)binding.container.getLayoutParams();
        marginLayoutParams.bottomMargin = 0;
        binding.container.setLayoutParams(marginLayoutParams);
    }

    /**
     * Only IMAGE and VIDEO set a label. For other targets this only sets the icon, the name and
     * the label colour, and it hides both message views. Worked example for IMAGE: successCount 3
     * and totalCount 5 give the backup_media_image label with 3, and when paid the message
     * backup_operror_image. With successCount 0, the label is backup_favorite_mon and the paid
     * message is backup_nostage. Unpaid rows never show a message.
     */
    public void bindTarget(@NonNull BackupTarget target,
                           boolean isPaid,
                           int successCount,
                           int totalCount){

        if(  binding == null )
            return;

        Resources resources = getResources();
        binding.labelView.setTextColor(resources.getColor(R.color.kogmt));

        binding.imageView.setImageResource( target.getIcon() );
        binding.valueView.setText( target.getName() );
        binding.nameView.setTarget(target);

        // Any mismatch counts as an error, including a success count above the total.
        boolean hasError = successCount != totalCount;
        // Hides both views first so that no message from an earlier bind stays on screen; only the
        // paid-error branches show textView again.
        binding.textView.setVisibility(GONE);
        binding.nameView.setVisibility(GONE);

        switch (target){
            case IMAGE: {

                String text = null;

                if(successCount > 0){
                    text = resources.getString(R.string.backup_media_image, successCount);
                }else{
                    text = resources.getString(R.string.backup_favorite_mon);
                }

                binding.labelView.setText(text);

                if(hasError && isPaid) {
                    binding.textView.setVisibility(VISIBLE);
                    binding.textView.setText(successCount > 0 ? R.string.backup_operror_image : R.string.backup_nostage);
                }
            }
                break;

            case VIDEO: {
                String text = null;

                if(successCount > 0){
                    text = resources.getString(R.string.backup_media_video, successCount);
                }else{
                    text = resources.getString(R.string.backup_favorite_mon);
                }

                binding.labelView.setText(text);

                if(hasError && isPaid) {
                    binding.textView.setVisibility(VISIBLE);
                    binding.textView.setText(successCount > 0 ? R.string.backup_operror_video : R.string.backup_nostage);
                }
            }
            break;
        }
    }

    /**
     * Decides in this order: a null result shows a waiting message and stops. Otherwise a non-null
     * errorSpan shows a message and the link; without one, the bottom margin is removed. The
     * target's switch then sets the label and may refine the message.
     */
    public void bindTargetDetails(@NonNull BackupTarget target,
                           boolean isPaid,
                           BackupStatus backupStatus,
                           BackupResult backupResult,
                           @Nullable ClickableSpan errorSpan,
                           BRInfo brInfo){

        // Stored before the binding check, as in bindCountState.
        this.brInfo = brInfo;

        if(  binding == null )
            return;

        Logger.debug("Target:" + target.name());

        Resources resources = getResources();

        boolean isSms = false;

        // Only SmsBRInfo can choose the SMS-data variant of the icon and name, and its isSms flag
        // is used again in the SMS branch below.
        if(brInfo instanceof BaseSmsModule.SmsBRInfo){
             isSms = ((BaseSmsModule.SmsBRInfo)brInfo).isSmsData();
             binding.imageView.setImageResource(target.getIcon(isSms));
            binding.valueView.setText(target.getName(isSms) );
        }else{
            binding.imageView.setImageResource(target.getIcon());
            binding.valueView.setText(target.getName() );
        }

        binding.labelView.setTextColor(resources.getColor(R.color.kogmt));
        binding.nameView.setTarget(target);

        boolean isError = errorSpan != null;
        Logger.debug("isError:" + isError);
        // A null result is treated as pending. The switch below never runs without a result, so
        // the cases can use backupResult directly.
        boolean hasAccessRight = backupResult != null;
        int successCount = 0;

        if( hasAccessRight )
            successCount =  backupResult.getSuccessCount();

        // The early return fixes the label at backup_favorite_mon whatever the target is, and
        // leaves nameView as it was.
        if(!hasAccessRight) {
            binding.textView.setVisibility(VISIBLE);
            binding.textView.setText(R.string.backup_resultwait);
            binding.labelView.setText(R.string.backup_favorite_mon);
            return;
        }

        if(isError) {
            binding.textView.setVisibility(VISIBLE);
            // A general message chosen by the paid flag; the IMAGE, VIDEO and ADDRESS_BOOK cases
            // may replace it with text that depends on the count.
            binding.textView.setText(isPaid ? R.string.backup_nostage : R.string.backup_cloudmoja);

            binding.nameView.setVisibility(VISIBLE);
            binding.nameView.setText(createLinkText(errorSpan));
            // The movement method is needed for the ClickableSpan to receive taps.
            binding.nameView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else {
            // nameView's visibility is not changed on this path.
            resetBottomMargin();
        }

        Logger.debug("successCount:" + successCount);


        switch (target){
            case SMS: {

                // The settings error from backupStatus comes first, so backupStatus must be
                // non-null for SMS. Next, an unpaid user with an RCS version and non-SMS data gets
                // backup_notprepreset. Otherwise the count decides between backup_favorite_share
                // and backup_favorite_mon.
                if( backupStatus.hasSmsError() ){

                    binding.labelView.setText(resources.getString(R.string.backup_settingerror));

                }else if( !isPaid ) {

                    if (CmailSupport.hasRcsVersion() && !isSms) {
                        binding.labelView.setText(resources.getString(R.string.backup_notprepreset));
                    } else {

                        if (successCount > 0) {
                            binding.labelView.setText(resources.getString(R.string.backup_favorite_share, backupResult.getSuccessCount()));
                        } else {
                            binding.labelView.setText(resources.getString(R.string.backup_favorite_mon));
                        }
                    }
                }else{
                    if( successCount > 0 ) {
                        binding.labelView.setText(resources.getString(R.string.backup_favorite_share, backupResult.getSuccessCount()));

                    }else {
                        binding.labelView.setText(resources.getString(R.string.backup_favorite_mon));
                    }
                }
            }
            break;
            case MAIL:{
                // Checks in order: email permission, then the MAIL type status compared with 1,
                // then the success count.
                ProcessPreferences pref = CloudBackupPrefs.getInstance(getContext());

                boolean hasPermission = pref.hasPermissionEmail();

                String label = null;

                if(!hasPermission){
                    label = resources.getString(R.string.backup_settingerror);
                }else if(pref.getTypeStatus(ModuleType.MAIL) == 1){
                    label = resources.getString(R.string.backup_nomailclient);

                }else{

                    if ( successCount > 0) {
                        label = resources.getString(R.string.backup_favorite_share, successCount);

                    } else {
                        label = resources.getString(R.string.backup_favorite_mon);
                    }
                }

                binding.labelView.setText(label);
            }
            break;

            case CALENDAR: {

                // Tests for exactly zero, while the other cases test for greater than zero.
                binding.labelView.setText( successCount == 0 ? resources.getString(R.string.backup_favorite_mon) :  resources.getString(R.string.backup_favorite_share, successCount));
            }
            break;

            case IMAGE:
                binding.labelView.setText(successCount > 0 ? resources.getString(R.string.backup_media_image, successCount) : resources.getString(R.string.backup_favorite_mon));
                if(isError) {
                    // Worked example: unpaid with successCount 2 gives backup_operror_image_free;
                    // unpaid with 0 gives backup_cloudmoja, the same text set above. This only
                    // changes the text, because the error branch above already made textView
                    // visible.
                    binding.textView.setText( isPaid ? (successCount > 0 ? R.string.backup_operror_image : R.string.backup_nostage) : (successCount > 0 ? R.string.backup_operror_image_free : R.string.backup_cloudmoja));
                }
                break;

            case VIDEO:
                binding.labelView.setText( successCount > 0 ? resources.getString(R.string.backup_media_video, successCount) : resources.getString(R.string.backup_favorite_mon));
                if(isError) {
                    binding.textView.setText( isPaid ? (successCount > 0 ? R.string.backup_operror_video : R.string.backup_nostage) : (successCount > 0 ? R.string.backup_operror_video_free : R.string.backup_cloudmoja));
                }
                break;

            case ADDRESS_BOOK:
            {
                String text = null;

                if( backupResult.getSuccessCount() > 0){
                    text = resources.getString(R.string.backup_favorite_share, backupResult.getSuccessCount());
                }else{
                    text = resources.getString(R.string.backup_favorite_mon);
                }

                binding.labelView.setText(text);

                if( isPaid && isError ){
                    // Only paid errors replace the message; unpaid errors keep the
                    // backup_cloudmoja set above.
                    binding.textView.setText( successCount > 0 ? R.string.backup_operror_contact : R.string.backup_nostage );
                }
            } break;

            case WIFI_SETTING:
            {
                binding.labelView.setText(R.string.backup_favorite_mon );
                // This method makes textView visible only in the error branch, so the text can be
                // set here and still not be shown.
                binding.textView.setText( R.string.backup_importantSecurity );
            }
            break;
        }
    }

    /**
     * The label joins the fraction, the media part and backup_tomoja with a full-width space. When
     * the counts differ, the container and a message are shown: 4 of 10 paid gives
     * backup_partialsave_image, and 0 of 10 unpaid gives backup_cloudmoja. When the counts are
     * equal, nothing is hidden, so earlier visibility remains.
     */
    public void bindMediaCount(@NonNull BackupTarget target,
                               boolean isPaid,
                               int successCount,
                               int totalCount){

        if( binding == null)
            return;

        binding.imageView.setImageResource(target.getIcon());
        binding.valueView.setText( target.getName() );

        Context context = getContext();

        switch (target){
            case IMAGE: {
                String summary = context.getString(R.string.backup_state_fraction, successCount, totalCount) +
                        context.getString(R.string.backup_media_image_part) + "　" + context.getString(R.string.backup_tomoja);
                binding.labelView.setText( summary);
                if(successCount != totalCount) {

                    binding.container.setVisibility(VISIBLE);
                    binding.textView.setVisibility(VISIBLE);
                    binding.textView.setText( isPaid ? (successCount > 0 ? R.string.backup_partialsave_image : R.string.backup_nostage):
                                                       (successCount > 0 ? R.string.backup_partialsave_image_free : R.string.backup_cloudmoja));
                }
            }
            break;

            case VIDEO: {
                String summary = context.getString(R.string.backup_state_fraction, successCount, totalCount) +
                        context.getString(R.string.backup_media_video_part) + "　" + context.getString(R.string.backup_tomoja);
                binding.labelView.setText(summary);

                if(successCount != totalCount) {

                    binding.container.setVisibility(VISIBLE);
                    binding.textView.setVisibility(VISIBLE);
                    binding.textView.setText( isPaid ? (successCount > 0 ? R.string.backup_partialsave_video : R.string.backup_nostage):
                            (successCount > 0 ? R.string.backup_partialsave_video_free : R.string.backup_cloudmoja));
                }
            }
                break;
        }
    }

    /**
     * backupResult is required here because the counts and the backup time are read without a null
     * check.
     */
    public void bindCountState(@NonNull BackupTarget target,
                               boolean isPaid,
                               @NonNull BackupResult backupResult,
                               BRInfo brInfo) {

        this.brInfo = brInfo;

        if( binding == null)
            return;

        if(brInfo instanceof BaseSmsModule.SmsBRInfo){
            boolean isSms = ((BaseSmsModule.SmsBRInfo)brInfo).isSmsData();
            binding.imageView.setImageResource(target.getIcon(isSms));
            binding.valueView.setText(target.getName(isSms) );
        }else{
            binding.imageView.setImageResource(target.getIcon());
            binding.valueView.setText(target.getName() );
        }

        int successCount = backupResult.getSuccessCount();
        int totalCount = backupResult.getTotalCount();

        Context context = getContext();

        String summary = context.getString(R.string.backup_state_fraction, successCount, totalCount);

        switch (target) {

            case SMS:
            case MAIL:
            case CALENDAR:
            {
                // A backup time of 0 shows a message instead of the share label, and labelView
                // keeps whatever text it had before.
                if (backupResult.getBackupTime() == 0) {
                    binding.textView.setVisibility(VISIBLE);
                    binding.textView.setText( isPaid ? R.string.backup_nostage : R.string.backup_cloudmoja );
                } else
                    binding.labelView.setText(getResources().getString(R.string.backup_favorite_share, backupResult.getSuccessCount()));
            }
            break;

            case ADDRESS_BOOK: {
                // ADDRESS_BOOK decides by a count mismatch, not by the backup time.
                if (successCount != totalCount) {

                    binding.textView.setVisibility(VISIBLE);
                    binding.textView.setText( isPaid ? R.string.backup_nostage : R.string.backup_cloudmoja  );

                } else {
                    binding.labelView.setText(getResources().getString(R.string.backup_favorite_share, backupResult.getSuccessCount()));
                }
            }
            break;

            case WIFI_SETTING:
            {
                if (backupResult.getBackupTime() == 0) {
                    binding.textView.setVisibility(VISIBLE);
                    binding.textView.setText( isPaid ? R.string.backup_nostage : R.string.backup_cloudmoja );
                } else
                    binding.labelView.setText(R.string.backup_notprepreset);
            }
            break;

            case VIDEO:
                binding.labelView.setText(summary + context.getString(R.string.backup_media_video_part) + "　" + context.getString(R.string.backup_tomoja));
                // This needs totalCount strictly greater than successCount, unlike
                // bindMediaCount's inequality, so a success count above the total shows no
                // message.
                if (totalCount > successCount) {

                    binding.textView.setVisibility(VISIBLE);
                    binding.textView.setText( isPaid ? (successCount > 0 ? R.string.backup_partialsave_video : R.string.backup_nostage):
                            (successCount > 0 ? R.string.backup_partialsave_video_free : R.string.backup_cloudmoja));
                }
                break;

            case IMAGE:
                binding.labelView.setText(summary + context.getString(R.string.backup_media_image_part) + "　" + context.getString(R.string.backup_tomoja));
                if (totalCount > successCount) {

                    binding.textView.setVisibility(VISIBLE);
                    binding.textView.setText( isPaid ? (successCount > 0 ? R.string.backup_partialsave_image : R.string.backup_nostage):
                            (successCount > 0 ? R.string.backup_partialsave_image_free : R.string.backup_cloudmoja));
                }
                break;

            // Other targets get only the icon and name from this method.
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after super so the child views exist. Before this point, every bind method returns
        // without drawing.
        binding = StoreTargetCloudItemBinding.bind(this);
    }
}
