/*
 * Binds the main screen layout to typed fields, covering plain child views, several custom views
 * and many nested bindings for included sub-layouts. inflate creates the screen from its layout
 * resource and passes the root to bind. bind checks nineteen children in a fixed order and binds
 * each included container through its own binding class as soon as it is found. If every check
 * passes, the private constructor stores them and then looks up four more children itself, with no
 * null checks. A null anywhere in bind's chain ends in an exception naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.MaxWidthLayout;
import com.lanretix.android.welsavio.views.TopBanner;

import androidx.viewbinding.ViewBindings;
import android.widget.TextView;

public final class MainScreenBinding4 {
    private final RelativeLayout rootLayout;
    public final FrameLayout frameLayout;
    public final LinearLayout contentLayout;
    public final CVPBFontTextView titleText;
    public final MaxWidthLayout maxWidthLayout;
    public final TopBanner topBanner;
    public final LinearLayout toolbarLayout;
    /**
     * Bound from the container with R.id.searchBarBinding while bind runs; the other nested
     * binding fields passed to the constructor follow the same pattern, each with its own
     * container ID.
     */
    public final SearchBarBinding searchBarBinding;
    public final CVPBFontTextView messageText;
    public final LinearLayout listLayout;
    public final StatusBarBinding statusBarBinding;
    public final NoticeBinding noticeBinding;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final ChartBinding chartBinding;
    public final ChartPanelBinding chartPanelBinding;
    public final AlertBinding alertBinding;
    public final PromoBinding promoBinding;
    public final NavBinding navBinding;
    /**
     * footerBinding and progressBinding are both ToolbarBinding instances, bound from different
     * containers: R.id.footerBinding in bind and R.id.progressBinding in the constructor.
     */
    public final ToolbarBinding footerBinding;
    public final TabBarBinding tabBarBinding;

    /**
     * This field and the three after it are set inside the constructor from the root rather than
     * passed in by bind, so they lie outside bind's missing-view check.
     */
    public final InformationBinding informationBinding;

    public final ToolbarBinding progressBinding;

    public final LinearLayout usageLayout;

    public final TextView autoBackupTaskView;

    /**
     * Stores the nineteen children that bind resolved, then searches beneath the same root for
     * four more. The order matters only in that those last lookups need the root parameter, not
     * the other fields.
     */
    private MainScreenBinding4(RelativeLayout rootLayout, FrameLayout frameLayout, LinearLayout contentLayout, CVPBFontTextView titleText, MaxWidthLayout maxWidthLayout, TopBanner topBanner, LinearLayout toolbarLayout, SearchBarBinding searchBarBinding, CVPBFontTextView messageText, LinearLayout listLayout, StatusBarBinding statusBarBinding, NoticeBinding noticeBinding, SwipeRefreshLayout swipeRefreshLayout, ChartBinding chartBinding, ChartPanelBinding chartPanelBinding, AlertBinding alertBinding, PromoBinding promoBinding, NavBinding navBinding, ToolbarBinding footerBinding, TabBarBinding tabBarBinding) {
        this.rootLayout = rootLayout;
        this.frameLayout = frameLayout;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.maxWidthLayout = maxWidthLayout;
        this.topBanner = topBanner;
        this.toolbarLayout = toolbarLayout;
        this.searchBarBinding = searchBarBinding;
        this.messageText = messageText;
        this.listLayout = listLayout;
        this.statusBarBinding = statusBarBinding;
        this.noticeBinding = noticeBinding;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.chartBinding = chartBinding;
        this.chartPanelBinding = chartPanelBinding;
        this.alertBinding = alertBinding;
        this.promoBinding = promoBinding;
        this.navBinding = navBinding;
        this.footerBinding = footerBinding;
        this.tabBarBinding = tabBarBinding;
        // The result of findChildViewById goes to InformationBinding.bind with no null test of its
        // own here, so how a missing container is handled rests with that method, not with the
        // missing-ID exception in bind.
        this.informationBinding = InformationBinding.bind(ViewBindings.findChildViewById(rootLayout, R.id.informationBinding));
        this.progressBinding = ToolbarBinding.bind(ViewBindings.findChildViewById(rootLayout, R.id.progressBinding));
        // usageLayout and autoBackupTaskView keep whatever findChildViewById returns. That is null
        // when no descendant of the root carries the ID, so either field can be null.
        this.usageLayout = ViewBindings.findChildViewById(rootLayout, R.id.usageLayout);
        this.autoBackupTaskView = ViewBindings.findChildViewById(rootLayout, R.id.autoBackupTaskView);
    }

    /**
     * Walks nineteen lookups in a fixed order, updating viewId before each so the exception can
     * name the first one that returned null. Casts narrow each view to its field type, and a child
     * of the wrong type throws ClassCastException instead. Example: if everything through
     * R.id.noticeBinding exists but R.id.swipeRefreshLayout does not, NoticeBinding.bind has
     * already run, viewId equals R.id.swipeRefreshLayout, and the chart, alert, promo, nav, footer
     * and tab bar containers are never looked up.
     */
    public static MainScreenBinding4 bind(View view) {
        FrameLayout frameLayout;
        LinearLayout contentLayout;
        CVPBFontTextView titleText;
        MaxWidthLayout maxWidthLayout;
        TopBanner topBanner;
        LinearLayout toolbarLayout;
        View searchBarView;
        SearchBarBinding searchBarBinding;
        CVPBFontTextView messageText;
        LinearLayout listLayout;
        View statusBarView;
        StatusBarBinding statusBarBinding;
        View noticeView;
        NoticeBinding noticeBinding;
        SwipeRefreshLayout swipeRefreshLayout;
        View chartView;
        ChartBinding chartBinding;
        View chartPanelView;
        ChartPanelBinding chartPanelBinding;
        View alertView;
        AlertBinding alertBinding;
        View promoView;
        PromoBinding promoBinding;
        View navView;
        NavBinding navBinding;
        View footerView;
        ToolbarBinding footerBinding;
        View tabBarView;
        TabBarBinding tabBarBinding;
        // ID of the view being looked up; reported if it is missing
        int viewId = R.id.frameLayout;
        frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.frameLayout);
        if (frameLayout != null) {
            viewId = R.id.mainContentLayout;
            contentLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.mainContentLayout);
            if (contentLayout != null) {
                viewId = R.id.mainTitleText;
                titleText = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.mainTitleText);
                if (titleText != null) {
                    viewId = R.id.maxWidthLayout;
                    maxWidthLayout = (MaxWidthLayout) ViewBindings.findChildViewById(view, R.id.maxWidthLayout);
                    if (maxWidthLayout != null) {
                        viewId = R.id.topBanner;
                        topBanner = (TopBanner) ViewBindings.findChildViewById(view, R.id.topBanner);
                        if (topBanner != null) {
                            viewId = R.id.toolbarLayout;
                            toolbarLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.toolbarLayout);
                            if (toolbarLayout != null) {
                                viewId = R.id.searchBarBinding;
                                searchBarView = ViewBindings.findChildViewById(view, R.id.searchBarBinding);
                                if (searchBarView != null) {
                                    // Each nested bind runs right after its container is found and
                                    // before the later outer lookups. An error raised inside a
                                    // nested binding therefore takes precedence over a later
                                    // missing outer view.
                                    searchBarBinding = SearchBarBinding.bind(searchBarView);
                                    viewId = R.id.messageText;
                                    messageText = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.messageText);
                                    if (messageText != null) {
                                        viewId = R.id.listLayout;
                                        listLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.listLayout);
                                        if (listLayout != null) {
                                            viewId = R.id.statusBarBinding;
                                            statusBarView = ViewBindings.findChildViewById(view, R.id.statusBarBinding);
                                            if (statusBarView != null) {
                                                statusBarBinding = StatusBarBinding.bind(statusBarView);
                                                viewId = R.id.noticeBinding;
                                                noticeView = ViewBindings.findChildViewById(view, R.id.noticeBinding);
                                                if (noticeView != null) {
                                                    noticeBinding = NoticeBinding.bind(noticeView);
                                                    viewId = R.id.swipeRefreshLayout;
                                                    swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, R.id.swipeRefreshLayout);
                                                    if (swipeRefreshLayout != null) {
                                                        // The chart and chart panel containers are separate
                                                        // views bound by different classes, ChartBinding and
                                                        // ChartPanelBinding, so each needs its own ID in the
                                                        // layout.
                                                        viewId = R.id.chartBinding;
                                                        chartView = ViewBindings.findChildViewById(view, R.id.chartBinding);
                                                        if (chartView != null) {
                                                            chartBinding = ChartBinding.bind(chartView);
                                                            viewId = R.id.chartPanelBinding;
                                                            chartPanelView = ViewBindings.findChildViewById(view, R.id.chartPanelBinding);
                                                            if (chartPanelView != null) {
                                                                chartPanelBinding = ChartPanelBinding.bind(chartPanelView);
                                                                viewId = R.id.alertBinding;
                                                                alertView = ViewBindings.findChildViewById(view, R.id.alertBinding);
                                                                if (alertView != null) {
                                                                    alertBinding = AlertBinding.bind(alertView);
                                                                    viewId = R.id.promoBinding;
                                                                    promoView = ViewBindings.findChildViewById(view, R.id.promoBinding);
                                                                    if (promoView != null) {
                                                                        promoBinding = PromoBinding.bind(promoView);
                                                                        viewId = R.id.navBinding;
                                                                        navView = ViewBindings.findChildViewById(view, R.id.navBinding);
                                                                        if (navView != null) {
                                                                            navBinding = NavBinding.bind(navView);
                                                                            viewId = R.id.footerBinding;
                                                                            footerView = ViewBindings.findChildViewById(view, R.id.footerBinding);
                                                                            if (footerView != null) {
                                                                                footerBinding = ToolbarBinding.bind(footerView);
                                                                                viewId = R.id.tabBarBinding;
                                                                                tabBarView = ViewBindings.findChildViewById(view, R.id.tabBarBinding);
                                                                                if (tabBarView != null) {
                                                                                    tabBarBinding = TabBarBinding.bind(tabBarView);
                                                                                    // The root is cast to RelativeLayout only here,
                                                                                    // after every lookup has passed; the constructor
                                                                                    // then runs its extra lookups on this same view.
                                                                                    return new MainScreenBinding4((RelativeLayout) view, frameLayout, contentLayout, titleText, maxWidthLayout, topBanner, toolbarLayout, searchBarBinding, messageText, listLayout, statusBarBinding, noticeBinding, swipeRefreshLayout, chartBinding, chartPanelBinding, alertBinding, promoBinding, navBinding, footerBinding, tabBarBinding);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed step; getResourceName expands viewId into the full resource name
        // used in the message.
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates without attaching, so the returned view is the screen root rather than viewGroup,
     * then adds it when attachToRoot is true; viewGroup must be non-null in that case. Unlike some
     * sibling bindings, this class has no one-argument overload, so callers always pass a parent
     * and flag.
     */
    public static MainScreenBinding4 inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        View v = layoutInflater.inflate(R.layout.mainscreen_layout, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(v);
        }
        return bind(v);
    }

    /**
     * Returns the same RelativeLayout that bind received and cast.
     */
    public RelativeLayout getRoot() {
        return rootLayout;
    }
}
