/*
 * Lists app notices from WelsavioPreferences as rows marked read or unread, and opens a notice's
 * link in a custom tab when tapped. onCreate binds the toolbar and must assign preferences before
 * populateNotices, which records the fetched notices as displayed, sorts them and inflates one row
 * per notice. A successful tap marks the notice read and hides its separator; every tap, opened or
 * not, logs an analytics event carrying the link.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.NoticeItemBinding;
import app.ui.binding.SummaryRowBinding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.NewsItem;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.NoticeItemView;

import app.contacts.StorageUtils;

import java.util.Collections;
import java.util.List;
import com.lanretix.android.welsavio.R;

public class NoticeInfoActivity extends ToolbarActivity {

    protected WelsavioPreferences preferences;


    public static Intent createIntent(Context context) {
        return new Intent(context, NoticeInfoActivity.class);
    }

    /**
     * Sorts the given list in place with DateComparator and returns the same instance, so newsList
     * and noticeList are one list.
     */
    private List sortNotices(List list) {
        Collections.sort(list, new DateComparator());
        return list;
    }

    private void populateNotices(SummaryRowBinding binding) {
        final LayoutInflater layoutInflater = LayoutInflater.from(this);

        final List<NewsItem> newsList = preferences.getAppInformation();
        // Every fetched notice is saved as displayed before anything is rendered, including when
        // the list is empty.
        preferences.saveAlreadyDisplayedInformation(newsList);

        // fill content
        if (newsList.isEmpty()) {
            binding.contentLayout.setVisibility(View.GONE);
            binding.valueText.setVisibility(View.VISIBLE);
        } else {
            final List<NewsItem> noticeList = sortNotices(newsList);
            final List<String> readList = preferences.getAlreadyReadInformation();

            for (final NewsItem info : noticeList) {
                NoticeItemBinding noticeItemBinding = NoticeItemBinding.inflate(layoutInflater, binding.contentLayout, false);

                boolean isRead = false;
                // Read state is a linear search by link: a notice counts as read when any stored
                // entry equals its link, so stored links [a, b] make a notice with link b read and
                // one with link c unread.
                for (String link : readList) {
                    if (link.equals(info.getLink())) {
                        isRead = true;
                        break;
                    }
                }
                // Each row's listener captures its own notice, so a tap resolves to the item that
                // row shows.
                noticeItemBinding.getRootItem().bind(info, view -> onNoticeClicked(info, view), isRead);

                binding.contentLayout.addView(noticeItemBinding.getRootItem());
            }
        }
    }

    private void onNoticeClicked(NewsItem noticeInfo, View view) {
        boolean success = StorageUtils.openCustomTab(this, noticeInfo.getLink());
        if (success) {
            preferences.markInformationRead(noticeInfo);
            // Only a NoticeItemView gets its separator hidden; the read mark is saved either way
            // once the tab has opened.
            if (view instanceof NoticeItemView) {
                NoticeItemView noticeItem = (NoticeItemView)view;
                noticeItem.setSeparatorVisible(false);
            }
        }
        logNoticeClick(noticeInfo.getLink());
    }

    private void logNoticeClick(String link) {
        AnalyticsTracker.trackEvent("【Click】お知らせ画面", "【お知らせ】", link);
    }

    private void logScreenView() {
        AnalyticsTracker.trackScreenView("お知らせ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SummaryRowBinding binding = SummaryRowBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ToolbarViews views = new ToolbarViews(binding.headerBinding.getRoot(), null);
        setToolbarViews(views);
        updateOrientation();

        DataDefenderToolbar toolbar = bindToolbar();
        toolbar.setTitle(R.string.notice_info_title);
        toolbar.setRefreshButtonVisible(false);

        preferences = WelsavioPreferences.getInstance(this);

        populateNotices(binding);

        logScreenView();
    }

}
