/*
 * Extends the history row with two status labels, a count and a popup action menu. onFinishInflate
 * binds the layout and gives the base class its holder. setData then fills the date and count,
 * shows textView4 or textView3 by the item's resolved flag, sets the status text and enabled state
 * by its infected flag, and builds a fresh PopupMenu. Tapping the action button shows that menu
 * and disables the button until the menu is dismissed.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.HistoryListItemBinding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.lanretix.android.welsavio.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import com.lanretix.android.welsavio.activities.aui.history.AuiHistoryItem;

public class ViewAuiHistoryListItem extends ViewAuiHistoryBaseItem {
    HistoryListItemBinding binding = null;
    public PopupMenu popupMenu;

    public ViewAuiHistoryListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewAuiHistoryListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // メニューを表示してボタンを無効にする
    private void dismissMenu(View view) {
        this.popupMenu.show();
        this.binding.actionButton.setEnabled(false);
    }

    // menuが閉じたことでmenuのenableを有効にする
    private void enableMenuButton(PopupMenu popupMenu) {
        this.binding.actionButton.setEnabled(true);
    }

    // listのitem用のmenuを作成する
    private PopupMenu createMenu(View view) {
        // Anchored to the action button so the menu opens beside it.
        PopupMenu popup = new PopupMenu(this.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.menu_aui_history_item, popup.getMenu());

        Menu menu = popup.getMenu();
        MenuItem menuItem = menu.findItem(R.id.action_show_help);
        SpannableString s = new SpannableString(this.getResources().getString(R.string.menu_aui_history_help));
        // Colours the whole help title red.
        s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(s);

        // AUIの実行結果に従って表示・非表示を制御する。
        if (this.data != null) {
            // Infected items offer typeA_sdcard; clean ones offer typeA_trash and help. Resolved
            // items then hide DE and both typeA actions, leaving typeB_trash; unresolved ones hide
            // typeB_trash. For example, a resolved infected item shows neither typeA action nor
            // help.
            boolean infected = this.data.isInfected();

            menu.findItem(R.id.action_typeA_trash).setVisible(!infected);
            menu.findItem(R.id.action_typeA_sdcard).setVisible(infected);
            menuItem.setVisible(!infected);

            if (this.data.isResolved()) {
                menu.findItem(R.id.action_DE).setVisible(false);
                menu.findItem(R.id.action_typeA_trash).setVisible(false);
                menu.findItem(R.id.action_typeA_sdcard).setVisible(false);
            } else {
                menu.findItem(R.id.action_typeB_trash).setVisible(false);
            }
        }

        return popup;
    }

    public boolean isActionEnabled() {
        // Reflects the infected flag, since setData enables textView3 only for infected items;
        // false before inflation.
        return this.binding != null && this.binding.textView3.isEnabled();
    }

    public boolean isMenuVisible() {
        // True only for resolved items, because setData shows textView4 just in that case.
        return this.binding != null && this.binding.textView4.getVisibility() == VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        HistoryListItemBinding binding = HistoryListItemBinding.bind(this);
        this.binding = binding;

        // textView2 serves as the base's date view and textView1 as its count view.
        this.setViewHolder(new ItemViewHolder(binding.textView2, binding.textView1));
    }

    @Override
    public void setData(AuiHistoryItem data) {
        // The base writes the bare date into textView2 first; the labelled form below replaces it.
        super.setData(data);

        // Null until onFinishInflate has bound the layout.
        if (this.binding == null) {
            return;
        }

        Resources res = this.getResources();
        DateFormat dateFormat = new SimpleDateFormat(res.getString(R.string.format_date_aui_history_item), Locale.JAPANESE);

        this.binding.textView2.setText(res.getString(R.string.label_text_aui_history_item, dateFormat.format(data.getDate())));
        // The two labels are exclusive: resolved shows textView4, unresolved shows textView3.
        this.binding.textView4.setVisibility(data.isResolved() ? View.VISIBLE : View.GONE);
        this.binding.textView3.setVisibility(!data.isResolved() ? View.VISIBLE : View.GONE);
        this.binding.textView3.setEnabled(data.isInfected());
        this.binding.textView3.setText(data.isInfected() ? R.string.aui_history_malicious : R.string.aui_history_not_malicious);

        // Rebuilt on each setData so the menu items match the new item; the previous popup is
        // replaced.
        this.popupMenu = this.createMenu(this.binding.actionButton);

        this.binding.actionButton.setOnClickListener(view -> this.dismissMenu(view));
        this.popupMenu.setOnDismissListener(menu -> this.enableMenuButton(menu));


        this.binding.textView1.setText(res.getString(R.string.format_aui_history_count, data.getCount()));
    }
}
