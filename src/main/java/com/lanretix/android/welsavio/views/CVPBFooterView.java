/*
 * Bottom bar with three button slots whose icon, label and action depend on a FooterMode. setMode
 * assigns a FooterButton to each slot, and a click reports that button to the single
 * FooterSelectListener. The binding is created in onFinishInflate, so setMode and setEnabled must
 * come after inflation or they are ignored. The listener is read at click time, so it can be set
 * before or after setMode.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.FooterBarBinding;
import app.ui.binding.FooterButtonBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;

public class CVPBFooterView extends RelativeLayout {
    FooterBarBinding binding = null;

    /**
     * Footer Button
     */
    public enum FooterButton {
        /**
         * Each constant pairs the drawable and string resource that bindButton applies to a slot.
         */
        DOWNLOAD(R.drawable.CmnGlbNavi_bulkDl_btn, R.string.CmnButton_Download),
        ADD_ALBUM(R.drawable.CmnGlbNavi_addAlb_btn, R.string.CmnButton_AddAlbum),
        DELETE(R.drawable.CmnGlbNavi_delete_btn, R.string.CmnButton_Delete),
        DETAIL(R.drawable.CmnGlbNavi_detail_btn, R.string.CmnButton_Detail),
        RETURN(R.drawable.TrsBoGlbNavi_return_btn, R.string.CmnButton_Return),
        TRASH_DELETE(R.drawable.TrsBoGlbNavi_absoluteDel_btn, R.string.CmnButton_AbsoluteDel),
        REMOVE_ALBUM(R.drawable.CmnGlbNavi_removeAlb_btn, R.string.AlbDetailBottomMenu_DltPhotoAlb_btn);

        final int mIconRes;
        final int mLabelRes;

        FooterButton(final int iconRes, final int labelRes) {
            mIconRes = iconRes;
            mLabelRes = labelRes;
        }


        /**
         * @return icon resource ID
         */
        public int getIconRes() {
            return mIconRes;
        }

        /**
         * @return Text resource ID
         */
        public int getLabelRes() {
            return mLabelRes;
        }
    }

    /**
     * Footer mode
     */
    public enum FooterMode {
        /** List mode */
        LIST,
        /** Detail mode */
        DETAIL,
        /** Trash can mode */
        TRASH,
        /** Photo album mode */
        ALBUM
    }

    /**
     * Listeners when pressing a button
     */
    public interface FooterSelectListener {
        /**
         * Action when button is pressed
         *
         * @param selected target button
         */
        void onSelect(FooterButton selected);
    }

    private FooterSelectListener selectListener;

    public CVPBFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CVPBFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onButtonClick(FooterButton item, View view) {
        // The current listener is read when the click happens; with none set, the click is
        // dropped.
        if (selectListener != null) {
            selectListener.onSelect(item);
        }
    }

    private void bindButton(FooterButtonBinding item, FooterButton button) {
        item.icon.setImageResource(button.getIconRes());
        item.label.setText(button.getLabelRes());
        // Each call replaces the slot's previous click listener, so switching modes leaves no
        // stale actions behind.
        item.getRoot().setOnClickListener(view -> onButtonClick(button, view));
    }


    /**
     * Display mode
     *
     * @param mode to use
     */
    public void setMode(FooterMode mode) {
        if (binding == null) {
            return;
        }
        // The second slot is DOWNLOAD except in TRASH, where it is RETURN. The first slot is
        // DETAIL except in LIST, where it is ADD_ALBUM. The third slot holds that mode's delete or
        // remove action. A null mode throws NullPointerException at the switch.
        switch (mode) {
        case LIST:
            bindButton(binding.secondItem, FooterButton.DOWNLOAD);
            bindButton(binding.firstItem, FooterButton.ADD_ALBUM);
            bindButton(binding.thirdItem, FooterButton.DELETE);
            break;
        case DETAIL:
            bindButton(binding.secondItem, FooterButton.DOWNLOAD);
            bindButton(binding.firstItem, FooterButton.DETAIL);
            bindButton(binding.thirdItem, FooterButton.DELETE);
            break;
        case TRASH:
            bindButton(binding.secondItem, FooterButton.RETURN);
            bindButton(binding.firstItem, FooterButton.DETAIL);
            bindButton(binding.thirdItem, FooterButton.TRASH_DELETE);
            break;
        case ALBUM:
            bindButton(binding.secondItem, FooterButton.DOWNLOAD);
            bindButton(binding.firstItem, FooterButton.DETAIL);
            bindButton(binding.thirdItem, FooterButton.REMOVE_ALBUM);
            break;
        // Unreachable with the four current modes; it leaves the slots unchanged.
        default:
            break;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        binding = FooterBarBinding.bind(this);
    }


    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean enabled) {
        if (binding == null) {
            return;
        }
        // Only the three slot roots change. super.setEnabled is not called, so the layout's own
        // enabled state is left as it was.
        binding.secondItem.getRoot().setEnabled(enabled);
        binding.firstItem.getRoot().setEnabled(enabled);
        binding.thirdItem.getRoot().setEnabled(enabled);
    }

    public void setFooterSelectListener(FooterSelectListener listener) {
        // Holds one listener; a new call replaces it, and null stops click reports.
        this.selectListener = listener;
    }
}
