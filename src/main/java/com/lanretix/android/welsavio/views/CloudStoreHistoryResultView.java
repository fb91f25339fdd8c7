/*
 * Builds the backup history list by adding one CloudStoreHistoryResultItemView to historyLayout
 * for each cloud auto-backup target that has an entry in the given map. The date pattern is read
 * from a string resource once, in the constructor. showHistory does nothing until onFinishInflate
 * has bound the layout.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.CloudStoreHistoryBinding;
import app.ui.binding.HistoryResultItemBinding;

import app.backup.modules.ModuleType;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.sms.backup.CmailSupport;

import com.lanretix.android.welsavio.preferences.BackupTarget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import com.lanretix.android.welsavio.R;

public class CloudStoreHistoryResultView extends LinearLayout {
    CloudStoreHistoryBinding binding;
    /**
     * SimpleDateFormat pattern loaded from a resource in both constructors.
     */
    private final String dateFormat;

    public CloudStoreHistoryResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dateFormat = getDateFormat(context);
    }

    private String getDateFormat(final Context context) {
        return context.getString(R.string.cloud_store_history_result_view_formatter);
    }

    /**
     * Map values are epoch-millisecond strings. Rows follow the order of valuesOfCloudAutoBackup,
     * not of the map, and are appended without clearing existing rows. Example: a map holding only
     * IMAGE with value "0" adds one row with the IMAGE label and epoch 0 formatted in the default
     * time zone.
     */
    public void showHistory(Map<ModuleType, String> history) {
        if (binding == null) {
            return;
        }

        final Context context = getContext();
        if (context == null) {
            return;
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        for (BackupTarget target : BackupTarget.valuesOfCloudAutoBackup()) {
            // Each target maps to the ModuleType of the same name; valueOf throws
            // IllegalArgumentException if no such constant exists.
            final ModuleType moduleType = ModuleType.valueOf(target.name());
            final String tmpDate = history.get(moduleType);
            if (tmpDate != null) {
                String categoryName = null;
                // Module types not listed in the switch keep a null name and an icon of -1.
                int categoryIcon = -1;
                switch (moduleType) {
                    case MAIL:
                    case CALENDAR:
                    case ADDRESS_BOOK:
                    case IMAGE:
                    case VIDEO:
                        categoryName = context.getString(target.getName());
                        categoryIcon = target.getIcon();
                        break;

                    case SMS:
                        // The SMS label and icon both depend on whether CmailSupport reports an
                        // RCS version.
                        categoryName = context.getString(CmailSupport.getLabelResId(CmailSupport.hasRcsVersion()));
                        categoryIcon = CmailSupport.getIconResId(CmailSupport.hasRcsVersion());
                        break;
                }
                // Inflated without attaching to the parent, so the row can be filled in before
                // addView adds it.
                final CloudStoreHistoryResultItemView view = HistoryResultItemBinding.inflate(layoutInflater, binding.historyLayout, false).getRoot();
                // A non-numeric value makes Long.parseLong throw NumberFormatException.
                final String date = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(Long.parseLong(tmpDate)));

                view.setContent(categoryIcon, categoryName, date);
                binding.historyLayout.addView(view);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        binding = CloudStoreHistoryBinding.bind(this);
    }

    public CloudStoreHistoryResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dateFormat = getDateFormat(context);
    }
}
