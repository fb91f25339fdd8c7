/*
 * Shows an agreement screen for the terms of use and the privacy policy, picking one of five
 * panels by AgreeType, and records acceptance in preferences. onCreate restores agreeType from
 * saved state or from the arguments. onCreateView inflates the binding and wires the agree and
 * disagree buttons. onActivityCreated loads preferences and calls showOnboarding, which by default
 * shows the native panel. Each agree method copies the current versions into the agreed versions,
 * runs the onAgreeCompleted hook and posts a ReloadEvent; disagree finishes the activity.
 * Analytics events and screen views are chosen by agreeType.
 */
package onboarding.ui;

import app.ui.binding.WebPageBinding;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.contacts.StorageUtils;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.SingletonHolder;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseOnboardingFragment extends
    com.lanretix.android.welsavio.activities.commons.BaseScreenFragment {
  /**
   * Empty marker posted through SingletonHolder after each successful agreement, once the agreed
   * versions are stored and onAgreeCompleted has run.
   */
  public static class ReloadEvent {
  }

  public static final String TAG = "j";

  /**
   * The same key is written into the bundle given to setArguments by newInstance and into outState
   * by onSaveInstanceState. onCreate reads it back.
   */
  protected static final String KEY_AGREE_TYPE = "key_agree_type";

  /**
   * Set by onCreateView and cleared by onDestroyView; each method that touches views returns early
   * while it is null, and onActivityCreated skips setup entirely.
   */
  protected WebPageBinding binding = null;
  /**
   * Assigned only in onActivityCreated, and only when a view exists; the agree and link methods
   * read it.
   */
  protected WelsavioPreferences preferences;

  /**
   * Read by every switch below, so it must be non-null by then, since a switch on a null enum
   * throws NullPointerException.
   */
  protected AgreeType agreeType;

  public enum AgreeType {
    FIRST_AGREE, TERMS_AND_POLICY, TERMS, POLICY, OPT_OUT
  }

  private void postReloadEvent() {
    SingletonHolder.getInstance().post(new ReloadEvent());
  }

  /**
   * Loads the message resource, then compiles the terms link text and the policy link text as
   * regular expressions and puts a clickable span on every match. Terms matches open the terms
   * link and policy matches open the policy link. If the terms text appears twice, each occurrence
   * gets its own span; if neither text matches, the plain message comes back unchanged.
   */
  private SpannableString buildLinkedText(int resId) {
    SpannableString spannableString = new SpannableString(getString(resId));
    String pattern = getString(R.string.onboarding_main_link_text_terms);
    Matcher matcher = Pattern.compile(pattern).matcher(spannableString);
    while (matcher.find()) {
      spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                  openTermsLink();
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                  // Draws the link light blue and turns off the default underline,
                                  // the same for both span kinds.
                                  ds.setColor(getResources().getColor(R.color.lightBlue));
                                  ds.setUnderlineText(false);
                                }
                              }, matcher.start(),
          matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    // The policy pass runs on the same SpannableString, so the spans from the terms pass stay in
    // place.
    pattern = getString(R.string.onboarding_main_link_text_policy);
    matcher = Pattern.compile(pattern).matcher(spannableString);
    while (matcher.find()) {
      spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                  openPolicyLink();
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                  ds.setColor(getResources().getColor(R.color.lightBlue));
                                  ds.setUnderlineText(false);
                                }
                              }, matcher.start(),
          matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spannableString;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // onCreateView returns null when there is no container, leaving binding null; then preferences
    // is never loaded and nothing is shown.
    if (binding == null) {
      return;
    }

    preferences = WelsavioPreferences.getInstance(getContext());

    showOnboarding();
  }

  protected void onAgreeCompleted() {
  }

  /**
   * Shows exactly one of the five panels for agreeType and hides the other four, then fills that
   * panel's message with linked text. LinkMovementMethod is what lets the ClickableSpans receive
   * taps; without it the links render but do nothing.
   */
  protected void updateAgreeView() {
    if (binding == null) {
      return;
    }
    switch (agreeType) {
      case FIRST_AGREE:
        binding.headerBinding.getRoot().setVisibility(View.VISIBLE);
        binding.sideMenuBinding.getRoot().setVisibility(View.GONE);
        binding.actionBarBinding.getRoot().setVisibility(View.GONE);
        binding.toolbarBinding.getRoot().setVisibility(View.GONE);
        binding.bodyBinding.getRoot().setVisibility(View.GONE);
        binding.headerBinding.messageText.setText(buildLinkedText(R.string.onboarding_main_text));
        binding.headerBinding.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        break;
      case TERMS_AND_POLICY:
        binding.headerBinding.getRoot().setVisibility(View.GONE);
        binding.sideMenuBinding.getRoot().setVisibility(View.VISIBLE);
        binding.actionBarBinding.getRoot().setVisibility(View.GONE);
        binding.toolbarBinding.getRoot().setVisibility(View.GONE);
        binding.bodyBinding.getRoot().setVisibility(View.GONE);
        binding.sideMenuBinding.messageText.setText(buildLinkedText(R.string.onboarding_changed_text));
        binding.sideMenuBinding.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        break;
      case TERMS:
        binding.headerBinding.getRoot().setVisibility(View.GONE);
        binding.sideMenuBinding.getRoot().setVisibility(View.GONE);
        binding.actionBarBinding.getRoot().setVisibility(View.VISIBLE);
        binding.toolbarBinding.getRoot().setVisibility(View.GONE);
        binding.bodyBinding.getRoot().setVisibility(View.GONE);
        binding.actionBarBinding.messageText.setText(buildLinkedText(R.string.onboarding_changed_text_terms));
        binding.actionBarBinding.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        break;
      case POLICY:
        binding.headerBinding.getRoot().setVisibility(View.GONE);
        binding.sideMenuBinding.getRoot().setVisibility(View.GONE);
        binding.actionBarBinding.getRoot().setVisibility(View.GONE);
        binding.toolbarBinding.getRoot().setVisibility(View.VISIBLE);
        binding.bodyBinding.getRoot().setVisibility(View.GONE);
        binding.toolbarBinding.messageText.setText(buildLinkedText(R.string.onboarding_changed_text_policy));
        binding.toolbarBinding.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        break;
      case OPT_OUT:
        binding.headerBinding.getRoot().setVisibility(View.GONE);
        binding.sideMenuBinding.getRoot().setVisibility(View.GONE);
        binding.actionBarBinding.getRoot().setVisibility(View.GONE);
        binding.toolbarBinding.getRoot().setVisibility(View.GONE);
        binding.bodyBinding.getRoot().setVisibility(View.VISIBLE);
        binding.bodyBinding.messageText.setText(buildLinkedText(R.string.onboarding_changed_text_opt_out));
        binding.bodyBinding.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A saved bundle takes precedence over the one from getArguments(). If both are null, agreeType keeps
    // its current value.
    if (savedInstanceState == null) {
      savedInstanceState = getArguments();
    }

    if (savedInstanceState != null) {
      agreeType = (AgreeType) savedInstanceState.getSerializable(KEY_AGREE_TYPE);
    }

  }

  /**
   * Records the current terms and policy versions, major and minor, as agreed, then runs the
   * onAgreeCompleted hook and posts ReloadEvent in that order, so the hook sees the stored
   * versions. Unlike agreeTermsAndPolicy, it leaves the opt-out flag untouched.
   */
  protected void agreeAll() {
    AnalyticsTracker.trackEvent("【Click】ようこそ", "【同意してはじめる】", null);
    preferences.setTermsAgreedVersion(preferences.getTermsVersion());
    preferences.setTermsAgreedMinorVersion(preferences.getTermsMinorVersion());
    preferences
        .setPrivacyPolicyAgreedVersion(preferences.getPrivacyPolicyVersion());
    preferences.setPrivacyPolicyAgreedMinorVersion(
        preferences.getPrivacyPolicyMinorVersion());
    onAgreeCompleted();
    postReloadEvent();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Without a container no view is inflated, and every later view method then sees a null
    // binding.
    if (container == null) {
      return null;
    }

    binding = WebPageBinding.inflate(inflater, container, false);

    setToolbarHolder(new ToolbarHolder(null, null));

    // Each panel's agree button goes to the agree method for its own AgreeType. The header panel
    // used for FIRST_AGREE has no disagree button wired, and the other four disagree buttons all
    // end in disagree().
    binding.headerBinding.agreeButton.setOnClickListener(this::onFirstAgreeClick);
    binding.sideMenuBinding.agreeButton.setOnClickListener(this::onTermsAndPolicyAgreeClick);
    binding.actionBarBinding.agreeButton.setOnClickListener(this::onTermsAgreeClick);
    binding.toolbarBinding.agreeButton.setOnClickListener(this::onPolicyAgreeClick);
    binding.bodyBinding.agreeButton.setOnClickListener(this::onOptOutAgreeClick);

    binding.sideMenuBinding.disagreeButton.setOnClickListener(this::onTermsAndPolicyDisagreeClick);
    binding.actionBarBinding.disagreeButton.setOnClickListener(this::onTermsDisagreeClick);
    binding.toolbarBinding.disagreeButton.setOnClickListener(this::onPolicyDisagreeClick);
    binding.bodyBinding.disagreeButton.setOnClickListener(this::onOptOutDisagreeClick);

    return binding.getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the reference makes the null checks in updateAgreeView and in OnboardingFragment
    // stop work on a destroyed view.
    binding = null;
  }

  /**
   * Records only the policy versions as agreed. It tracks the same event labels as agreeOptOut,
   * which differs only in also clearing the opt-out flag.
   */
  void agreePolicy() {
    AnalyticsTracker.trackEvent("【Click】プライバシーポリシー再同意", "【同意する】", null);
    preferences
        .setPrivacyPolicyAgreedVersion(preferences.getPrivacyPolicyVersion());
    preferences.setPrivacyPolicyAgreedMinorVersion(
        preferences.getPrivacyPolicyMinorVersion());
    onAgreeCompleted();
    postReloadEvent();
  }

  /**
   * Records only the terms versions; the policy versions and the opt-out flag stay as they were.
   */
  void agreeTerms() {
    AnalyticsTracker.trackEvent("【Click】利用規約再同意", "【同意する】", null);
    preferences.setTermsAgreedVersion(preferences.getTermsVersion());
    preferences.setTermsAgreedMinorVersion(preferences.getTermsMinorVersion());
    onAgreeCompleted();
    postReloadEvent();
  }

  /**
   * Stores both the terms and the policy versions before clearing opt-out, so ReloadEvent is
   * posted with all three changes in place.
   */
  void agreeTermsAndPolicy() {
    AnalyticsTracker.trackEvent("【Click】利用規約・プライバシーポリシー再同意", "【同意する】", null);
    preferences.setTermsAgreedVersion(preferences.getTermsVersion());
    preferences.setTermsAgreedMinorVersion(preferences.getTermsMinorVersion());
    preferences
        .setPrivacyPolicyAgreedVersion(preferences.getPrivacyPolicyVersion());
    preferences.setPrivacyPolicyAgreedMinorVersion(
        preferences.getPrivacyPolicyMinorVersion());

    // ここでのユーザーアクションにより、Opt-Outを撤回して同意に変更
    preferences.setOptOut(false);

    onAgreeCompleted();
    postReloadEvent();
  }

  /**
   * Clears opt-out and records the policy versions, major and minor, as agreed.
   */
  void agreeOptOut() {
    AnalyticsTracker.trackEvent("【Click】プライバシーポリシー再同意", "【同意する】", null);

    // ここでのユーザーアクションにより、Opt-Outを撤回して同意に変更
    preferences.setOptOut(false);

    preferences
        .setPrivacyPolicyAgreedVersion(preferences.getPrivacyPolicyVersion());
    preferences.setPrivacyPolicyAgreedMinorVersion(
        preferences.getPrivacyPolicyMinorVersion());
    onAgreeCompleted();
    postReloadEvent();
  }

  /**
   * TERMS has no case here, so opening the policy from that screen tracks no event. Any Throwable
   * from opening the custom tab is logged and swallowed, so a tap on a link cannot crash the
   * fragment.
   */
  protected void openPolicyLink() {
    switch (agreeType) {
      case FIRST_AGREE:
        AnalyticsTracker.trackEvent("【Click】ようこそ", "【プライバシーポリシー】", null);
        break;
      case TERMS_AND_POLICY:
        AnalyticsTracker.trackEvent("【Click】利用規約・プライバシーポリシー再同意", "【プライバシーポリシー】", null);
        break;
      case POLICY:
        AnalyticsTracker.trackEvent("【Click】プライバシーポリシー再同意", "【プライバシーポリシー】", null);
        break;
      case OPT_OUT:
        AnalyticsTracker.trackEvent("【Click】プライバシーポリシー再同意", "【プライバシーポリシー】", null);
        break;
    }

    try {
      StorageUtils.openCustomTab(getContext(), preferences.getRemotePolicy());
    } catch (Throwable e) {
      DebugLog.error(e);
    }
  }

  /**
   * Only FIRST_AGREE, TERMS_AND_POLICY and TERMS track an event; POLICY and OPT_OUT open the terms
   * page without one.
   */
  protected void openTermsLink() {
    switch (agreeType) {
      case FIRST_AGREE:
        AnalyticsTracker.trackEvent("【Click】ようこそ", "【利用規約】", null);
        break;
      case TERMS_AND_POLICY:
        AnalyticsTracker.trackEvent("【Click】利用規約・プライバシーポリシー再同意", "【利用規約】", null);
        break;
      case TERMS:
        AnalyticsTracker.trackEvent("【Click】利用規約再同意", "【利用規約】", null);
        break;
    }

    try {
      StorageUtils.openCustomTab(getContext(), preferences.getRemoteTerms());
    } catch (Throwable e) {
      DebugLog.error(e);
    }
  }

  /**
   * FIRST_AGREE tracks nothing here, since its panel has no disagree button, but a disagree
   * command from the web page still reaches this method. In every case the activity is finished
   * without storing any version.
   */
  void disagree() {
    switch (agreeType) {
      case TERMS_AND_POLICY:
        AnalyticsTracker.trackEvent("【Click】利用規約・プライバシーポリシー再同意", "【同意しない】", null);
        break;
      case TERMS:
        AnalyticsTracker.trackEvent("【Click】利用規約再同意", "【同意しない】", null);
        break;
      case POLICY:
        AnalyticsTracker.trackEvent("【Click】プライバシーポリシー再同意", "【同意しない】", null);
        break;
      case OPT_OUT:
        AnalyticsTracker.trackEvent("【Click】プライバシーポリシー再同意", "【同意しない】", null);
        break;
    }
    finishActivity();
  }

  /**
   * These adapters match the View.OnClickListener signature and ignore the clicked view.
   */
  private void onFirstAgreeClick(View v) {
    agreeFirst();
  }

  private void onTermsAndPolicyAgreeClick(View v) {
    agreeTermsAndPolicy();
  }

  private void onTermsAgreeClick(View v) {
    agreeTerms();
  }

  private void onPolicyAgreeClick(View v) {
    agreePolicy();
  }

  private void onOptOutAgreeClick(View v) {
    agreeOptOut();
  }

  private void onTermsAndPolicyDisagreeClick(View v) {
    disagree();
  }

  private void onTermsDisagreeClick(View v) {
    disagree();
  }

  private void onPolicyDisagreeClick(View v) {
    disagree();
  }

  private void onOptOutDisagreeClick(View v) {
    disagree();
  }

  /**
   * Goes through agreeAll so that an override of agreeAll, such as the one in OnboardingFragment,
   * also applies to the first agreement.
   */
  void agreeFirst() {
    agreeAll();
  }

  /**
   * By default this shows the native panel; OnboardingFragment overrides it to try web content
   * first.
   */
  protected void showOnboarding() {
    updateAgreeView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // POLICY and OPT_OUT report the same screen name, so they cannot be told apart in screen
    // views.
    switch (agreeType) {
      case FIRST_AGREE:
        AnalyticsTracker.trackScreenView("ようこそ");
        break;
      case TERMS_AND_POLICY:
        AnalyticsTracker.trackScreenView("利用規約・プライバシーポリシー再同意");
        break;
      case TERMS:
        AnalyticsTracker.trackScreenView("利用規約再同意");
        break;
      case POLICY:
        AnalyticsTracker.trackScreenView("プライバシーポリシー再同意");
        break;
      case OPT_OUT:
        AnalyticsTracker.trackScreenView("プライバシーポリシー再同意");
        break;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // agreeType is written before calling super.onSaveInstanceState.
    outState.putSerializable(KEY_AGREE_TYPE, agreeType);
    super.onSaveInstanceState(outState);
  }
}
