/*
 * Hosts the cloud screen. It either opens one album's detail directly or builds a tab host with a
 * date-based preview tab and an album list tab. Static factories build intents for TopActivity
 * with the cloud navigation type and the extras that onCreateView later reads from the arguments.
 * A cache keyed by this instance's hash code is cleared on first creation and opened in
 * onCreateView, and a failure to open it is recorded in loadFailed. The visibility condition and
 * finish action are delegated to whichever child fragment matches the current tab.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.binding.TabHostBinding;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.db.CloudMediaCache;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;

import java.util.List;

public class DataMoveTabFragment extends CloudAlbumListFragment2 {
    /**
     * DETAIL sends onCreateView down the direct album detail path. SHOW_LIST or an absent value
     * builds the tabs.
     */
    public enum ScreenMode {
        SHOW_LIST,
        DETAIL;
    }

    public enum ListMode {
        NORMAL,
        SELECT,
        DETAIL;
    }


    /**
     * The index matches the order in which onCreateView adds the tabs: date is 0 and album is 1.
     * The tag is used as the tab spec tag, as the indicator text, and as the fragment tag looked
     * up in applyViewMode.
     */
    public enum TabType {
        DATE_DATA(0, "Tab1"),
        ALBUM(1, "Tab3");
        private final int mIndex;
        private final String mTag;

        TabType(int index, String tag) {
            mIndex = index;
            mTag = tag;
        }

        /**
         * A linear scan that returns null for an index with no tab, such as -1 or 2. Callers
         * compare through equals on a constant, so a null here just matches nothing.
         */
        public static TabType valueOfIndex(int index) {
            TabType[] values = TabType.values();
            for (TabType v : values) {
                if (v.getIndex() == index) {
                    return v;
                }
            }
            return null;
        }

        public int getIndex() {
            return mIndex;
        }

        public String getTag() {
            return mTag;
        }
    }

    /**
     * An implementation is created only on the tabs path of onCreateView. The field stays null
     * before that and on the DETAIL path.
     */
    interface TabController {

        TabType getCurrentTab();

        void selectTab(TabType tab);

        void applyViewMode(PreviewDataFragment.ViewMode viewMode);
    }

    public static String EXTRA_KEY_ALBUM_ID = "extra_key_album_id";
    public static String EXTRA_KEY_TRASH = "extra_key_trash";
    public static String EXTRA_KEY_SCREEN_MODE = "extra_key_screen_mode";

    public TabController tabController = null;
    /**
     * Set when opening the cache in onCreateView throws, and exposed through hasLoadError.
     */
    public boolean loadFailed = false;
    private boolean openTrashOnResume = false;
    /**
     * Null on the DETAIL path and after no view is built. getCurrentFragment and every controller
     * method check it first.
     */
    TabHostBinding tabsBinding = null;


    /**
     * The album id is added only when screenMode is non-null. Both extras use the keys that
     * onCreateView reads from the arguments.
     */
    public static Intent createScreenIntent(Context context, ScreenMode screenMode, String albumId) {
        Intent i = createBaseIntent(context);
        if(screenMode != null) {
            i.putExtra(EXTRA_KEY_SCREEN_MODE, screenMode);
            i.putExtra(EXTRA_KEY_ALBUM_ID, albumId);
        }
        return i;
    }


    /**
     * The extras of extraIntent are copied first, so the tab index then replaces any "tab" key
     * they carried. For example, TabType.ALBUM stores 1 under "tab".
     */
    public static Intent createIntent(Context context, Intent extraIntent, TabType tab) {
        Intent i = createBaseIntent(context);
        if(extraIntent != null) {
            i.putExtras(extraIntent);
        }
        if(tab != null) {
            i.putExtra("tab", tab.getIndex());
        }
        return i;
    }

    private static Intent createBaseIntent(Context context) {
        Intent i = new Intent(context, TopActivity.class);
        i.putExtra("NAV_TYPE", TopActivity.NavType.cloud);
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing TopActivity in the task come forward, with the
        // activities above it finished, instead of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    public static Intent createTrashIntent(Context context) {
        Intent i = createBaseIntent(context);
        i.putExtra(EXTRA_KEY_TRASH, true);
        return i;
    }

    @Nullable
    private BaseScreenFragment getCurrentFragment() {
        DebugLog.enter();
        Activity context = getActivity();
        if (context != null && tabsBinding != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            TabType tab = TabType.valueOfIndex(tabsBinding.tabHost.getCurrentTab());
            DebugLog.debug("tab=" + tab);

            if (!fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BaseScreenFragment) {
                        if (((TabType.DATE_DATA.equals(tab) && fragment instanceof PreviewDataFragment)
                                || ((TabType.ALBUM.equals(tab)
                                && (fragment instanceof CloudAlbumListFragment || (fragment instanceof AlbumDetailFragment))))
                        )) {
                            DebugLog.verbose("fragment=" + fragment);
                            return (BaseScreenFragment) fragment;
                        }
                    }
                }
            }
        }
        DebugLog.leave();
        return null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        // Clears the cache stored under this instance's key only on a fresh creation, not on a
        // restore from saved state. This happens before onCreateView opens the same key.
        if (context != null && savedInstanceState == null) {
            CloudMediaCache.deleteCache(context.getApplicationContext(), getInstanceKey());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        Context context = getActivity();
        if (context == null) {
            return null;
        }

        Bundle args = getArguments();
        ScreenMode screenMode = args == null ? null : (ScreenMode) args.getSerializable(EXTRA_KEY_SCREEN_MODE);
        // Shows the album detail through the fragment manager and leaves rootView null, so no tabs
        // are built. An empty album id shows nothing, and a missing fragment manager returns
        // before the cache is opened.
        if (ScreenMode.DETAIL.equals(screenMode)) {
            String albumId = args.getString(EXTRA_KEY_ALBUM_ID);
            FragmentManager fragmentManager = getFragmentManagerSafely();
            if (fragmentManager == null) {
                return null;
            }
            if (StringUtils.isNotEmpty(albumId)) {
                AlbumDetailFragment.showAlbumDetail(fragmentManager, albumId);
            }
        } else {
            CloudBackupPrefs backupPrefs = CloudBackupPrefs.getInstance(context.getApplicationContext());
            backupPrefs.onDestroy();
            backupPrefs.setPermissionEmail(true);
            backupPrefs.setPermissionSms(true);


            tabsBinding = TabHostBinding.inflate(inflater, container, false);
            rootView = tabsBinding.getRoot();

            setToolbarHolder(new BaseScreenFragment.ToolbarHolder(null, null));

            FragmentManager fragmentManager = getChildFragmentManager();
            // The tab fragments live in the child fragment manager inside R.id.container, which is
            // why getCurrentFragment searches the child fragments.
            tabsBinding.tabHost.setup(context, fragmentManager, R.id.container);

            TabType dateTab = TabType.DATE_DATA;
            TabHost.TabSpec tabSpec1 = tabsBinding.tabHost.newTabSpec(dateTab.getTag());
            tabSpec1.setIndicator(dateTab.getTag());

            tabsBinding.tabHost.addTab(tabSpec1, PreviewDataFragment.class, null);

            TabType albumTab = TabType.ALBUM;
            TabHost.TabSpec tabSpec2 = tabsBinding.tabHost.newTabSpec(albumTab.getTag());
            tabSpec2.setIndicator(albumTab.getTag());

            tabsBinding.tabHost.addTab(tabSpec2, CloudAlbumListFragment.class, null);

            tabController = new TabController() {
                @Override
                public TabType getCurrentTab() {
                    // Reports DATE_DATA when there are no tabs. Otherwise it can return null for
                    // an index that valueOfIndex does not know.
                    return (tabsBinding == null) ? TabType.DATE_DATA : TabType.valueOfIndex(tabsBinding.tabHost.getCurrentTab());
                }

                @Override
                public void selectTab(TabType tab) {
                    if (tabsBinding != null) {
                        // The tab must be non-null, because its tag is read directly.
                        tabsBinding.tabHost.setCurrentTabByTag(tab.getTag());
                    }
                }

                @Override
                public void applyViewMode(PreviewDataFragment.ViewMode viewMode) {
                    if (tabsBinding == null) {
                        return;
                    }
                    // The lookup of DATE_DATA's own index always yields DATE_DATA. The method
                    // switches to the date tab first, then finds its fragment by the tag "Tab1"; a
                    // null viewMode only switches the tab.
                    TabType tab = TabType.valueOfIndex(TabType.DATE_DATA.getIndex());
                    if (tab != null) {
                        tabsBinding.tabHost.setCurrentTab(tab.getIndex());
                        if (viewMode != null) {
                            Fragment fragment = getChildFragmentManager().findFragmentByTag(tab.getTag());
                            if (fragment instanceof PreviewDataFragment) {
                                ((PreviewDataFragment) fragment).setModeSilently(viewMode);
                            }
                        }
                    }
                }
            };

            if (args != null) {
                // Picks the initial tab from the "tab" extra written by createIntent, and falls
                // back to 0, the date tab.
                int currentTab = args.getInt("tab", TabType.DATE_DATA.getIndex());
                tabsBinding.tabHost.setCurrentTab(currentTab);
            }
        }


        // Runs on both paths. A failure sets loadFailed instead of propagating, and the view, or
        // null, is still returned.
        try {
            albumDatabase = CloudMediaCache.getInstance(context, getInstanceKey());
        } catch (Throwable e) {
            DebugLog.error(e);
            loadFailed = true;
        }

        return rootView;
    }

    /**
     * The string form of this object's hashCode, used both to clear the cache in onCreate and to
     * open it here.
     */
    public String getInstanceKey() {
        return String.valueOf(hashCode());
    }

    public TabController getTabController() {
        return tabController;
    }

    public boolean hasLoadError() {
        return loadFailed;
    }

    /**
     * On the date tab it resumes the preview fragment; on the album tab it reloads the album list.
     * An AlbumDetailFragment on the album tab is left untouched. tabController is used without a
     * check, so this needs the tabs path to have run.
     */
    public void refreshCurrentTab() {

        BaseScreenFragment isolatedFragment = getCurrentFragment();

        if (tabController.getCurrentTab() == TabType.DATE_DATA && isolatedFragment instanceof PreviewDataFragment) {
            ((PreviewDataFragment) isolatedFragment).performResume();
        }
        if (tabController.getCurrentTab() == TabType.ALBUM && isolatedFragment instanceof CloudAlbumListFragment) {
            ((CloudAlbumListFragment) isolatedFragment).reloadContent();
        }
    }

    public void setOpenTrashOnResume(boolean openTrashOnResume) {
        this.openTrashOnResume = openTrashOnResume;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared only after the trash activity starts, so if no activity is attached
        // it stays set for the next resume.
        if (!openTrashOnResume) {
            return;
        }
        Activity context = getActivity();
        if (context != null) {
            context.startActivity(CloudTrashActivity.createIntent(context, accountId));
            openTrashOnResume = false;
        }
    }


    @Override
    public void onResult(int requestCode, ResultListener.ResultCode resultCode, Bundle data) {
        // Results delivered to this fragment are ignored.
        return;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    public BaseScreenFragment.VisibilityCondition getVisibilityCondition() {
        // Falls back to the superclass behaviour when no child fragment matches the current tab;
        // getFinishAction does the same.
        DebugLog.enter();
        BaseScreenFragment maybeFragment = getCurrentFragment();
        return (maybeFragment == null) ? super.getVisibilityCondition() : maybeFragment.getVisibilityCondition();
    }

    @Override
    public BaseScreenFragment.FinishAction getFinishAction() {
        BaseScreenFragment maybeFragment = getCurrentFragment();
        return (maybeFragment == null) ? super.getFinishAction() : maybeFragment.getFinishAction();
    }
}
