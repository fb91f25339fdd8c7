/*
 * Loads the agreement screen as a web page in place of the native panels. It falls back to those
 * panels when the device is offline, when no URL is configured for the current AgreeType, or when
 * the page reports a load error. showOnboarding picks the URL, derives a command prefix from it
 * and installs a WebViewClient that cancels every navigation. Links under the prefix whose last
 * segment names a command become calls to the inherited agree, disagree and link methods.
 * onPageFinished then shows either the web view or the fallback, and agreement completion also
 * calls restoreAutoBackup and cancels the terms alarm.
 */
package onboarding.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.preferences.UrlInfoPreferences;
import com.lanretix.android.welsavio.services.TermsPolicyAlarmManager;

public class OnboardingFragment extends BaseOnboardingFragment {

  /**
   * Empty means no URL was found; if the lookup throws, the field keeps whatever it held before,
   * which on a first call is this empty string.
   */
  String onboardingUrl = "";
  /**
   * Derived from onboardingUrl in showOnboarding; only links that start with it are read as
   * commands.
   */
  String onboardingUrlPrefix = "";

  /**
   * Puts agreeType into the arguments under KEY_AGREE_TYPE, where BaseOnboardingFragment.onCreate
   * reads it back.
   */
  public static OnboardingFragment newInstance(AgreeType agreeType) {
    OnboardingFragment fragment = new OnboardingFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(KEY_AGREE_TYPE, agreeType);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Shows the native panel from updateAgreeView inside scrollView; both this method and
   * showWebContent hide contentLayout.
   */
  private void showFallbackView() {
    if (binding == null) {
      return;
    }
    updateAgreeView();
    binding.scrollView.setVisibility(View.VISIBLE);
    binding.contentLayout.setVisibility(View.GONE);
  }

  private void showWebContent() {
    if (binding == null) {
      return;
    }
    binding.webView.setVisibility(View.VISIBLE);
    binding.contentLayout.setVisibility(View.GONE);
  }

  @Override
  protected void onAgreeCompleted() {
    // Runs after the agreed versions are stored. The alarm is cancelled only while getActivity() is
    // non-null.
    preferences.restoreAutoBackup();

    FragmentActivity activity = getActivity();
    if (activity != null) {
      TermsPolicyAlarmManager.cancelAlarm(activity);
    }
  }

  /**
   * Marks the ID/password guide as displayed before the base class stores the versions. Only
   * agreeFirst reaches agreeAll, so this applies to the FIRST_AGREE flow alone.
   */
  @Override
  protected void agreeAll() {
    preferences.setIdPasswordGuideDisplayed();
    super.agreeAll();
  }

  @Override
  protected void showOnboarding() {
    FragmentActivity activity = getActivity();
    if (activity == null || binding == null) {
      return;
    }

    // An offline device goes straight to the native panel without creating a WebView client.
    if (!NetworkUtils.isOnline(activity)) {
      showFallbackView();
      return;
    }

    try {
      UrlInfoPreferences urlInfo = SettingsHolder.getInstance();
      // Each AgreeType maps to its own URL key in UrlInfoPreferences.
      switch (agreeType) {
        case FIRST_AGREE:
          onboardingUrl = urlInfo.getUrl("onboarding_screen_first_open");
          break;
        case TERMS_AND_POLICY:
          onboardingUrl = urlInfo.getUrl("onboarding_screen_changed_terms_and_policy");
          break;
        case TERMS:
          onboardingUrl = urlInfo.getUrl("onboarding_screen_changed_terms");
          break;
        case POLICY:
          onboardingUrl = urlInfo.getUrl("onboarding_screen_changed_policy");
          break;
        case OPT_OUT:
          onboardingUrl = urlInfo.getUrl("onboarding_screen_changed_policy_optout");
          break;
      }
    } catch (Throwable e) {
      DebugLog.error(e);
    }
    DebugLog.debug("mOnBoardingUrl = " + onboardingUrl);

    if (onboardingUrl.equals("")) {
      showFallbackView();
      return;
    }

    // Links under this prefix are treated as commands. For example, ".../flow/start" drops the
    // 5-character segment "start" to give ".../flow/"; a URL ending in "/" is used whole.
    // Any query or fragment is dropped first; a URL without a path segment gets a closing "/".
    String baseUrl = onboardingUrl;
    int cutIndex = baseUrl.indexOf('#');
    if (cutIndex >= 0) {
      baseUrl = baseUrl.substring(0, cutIndex);
    }
    cutIndex = baseUrl.indexOf('?');
    if (cutIndex >= 0) {
      baseUrl = baseUrl.substring(0, cutIndex);
    }
    if (baseUrl.endsWith("/")) {
      onboardingUrlPrefix = baseUrl;
    } else if (Uri.parse(baseUrl).getLastPathSegment() == null) {
      onboardingUrlPrefix = baseUrl + "/";
    } else {
      onboardingUrlPrefix = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1);
    }
    DebugLog.debug("mOnBoardingPrefixUrl = " + onboardingUrlPrefix);

    // A new client is installed on every call, so each load is judged only on its own errors.
    binding.webView.setWebViewClient(
        new WebViewClient() {
          // Set by onReceivedError and read in onPageFinished; it is never reset, so it covers
          // only the load started with this client.
          boolean loadError = false;

          /**
           * @noinspection deprecation
           */
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When getActivity() is null the navigation is still cancelled, but no action runs.
            if (getActivity() == null) {
              return true;
            }

            // This method always returns true, so the WebView never follows a link by itself. Only
            // a URL under the prefix whose last path segment is one of the four command names
            // triggers an action; any other link is dropped. This String overload serves older
            // Android versions and the WebResourceRequest overload below serves newer ones, so a
            // change to one must be made to both.
            Uri uri = url == null ? null : Uri.parse(url);
            DebugLog.debug("url = " + uri);
            if (uri != null && uri.toString().startsWith(onboardingUrlPrefix) && uri.getLastPathSegment() != null) {
              String cmd = uri.getLastPathSegment();
              DebugLog.debug("cmd = " + cmd);
              switch (cmd) {
                case "onboarding_screen_button_approval":
                  // Approval picks the agree method that matches agreeType, so the page uses one
                  // command for all five screens.
                  switch (agreeType) {
                    case FIRST_AGREE:
                      agreeFirst();
                      break;
                    case TERMS_AND_POLICY:
                      agreeTermsAndPolicy();
                      break;
                    case TERMS:
                      agreeTerms();
                      break;
                    case POLICY:
                      agreePolicy();
                      break;
                    case OPT_OUT:
                      agreeOptOut();
                      break;
                  }
                  break;
                case "onboarding_screen_button_disapproval":
                  disagree();
                  break;
                case "onboarding_screen_button_terms":
                  openTermsLink();

                  break;
                case "onboarding_screen_button_policy":
                  openPolicyLink();

                  break;
              }
            }
            return true;
          }

          // Same command handling as the String overload, reading the URL from the request
          // instead.
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (getActivity() == null) {
              return true;
            }
            Uri uri = request == null ? null : request.getUrl();
            DebugLog.debug("url = " + uri);
            if (uri != null && uri.toString().startsWith(onboardingUrlPrefix) && uri.getLastPathSegment() != null) {
              String cmd = uri.getLastPathSegment();
              DebugLog.debug("cmd = " + cmd);
              switch (cmd) {
                case "onboarding_screen_button_approval":
                  switch (agreeType) {
                    case FIRST_AGREE:
                      agreeFirst();
                      break;
                    case TERMS_AND_POLICY:
                      agreeTermsAndPolicy();
                      break;
                    case TERMS:
                      agreeTerms();
                      break;
                    case POLICY:
                      agreePolicy();
                      break;
                    case OPT_OUT:
                      agreeOptOut();
                      break;
                  }
                  break;
                case "onboarding_screen_button_disapproval":
                  disagree();
                  break;
                case "onboarding_screen_button_terms":
                  openTermsLink();

                  break;
                case "onboarding_screen_button_policy":
                  openPolicyLink();

                  break;
              }
            }
            return true;
          }

          /**
           * @noinspection deprecation
           */
          @Override
          public void onReceivedError(
              WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadError = true;
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            // After the fragment detaches, the finished page is left as it is and no view is
            // switched.
            if (getActivity() == null) {
              return;
            }
            super.onPageFinished(view, url);
            DebugLog.debug("url = " + url + ", loadError = " + loadError);
            // A load with any reported error shows the native panel; otherwise the web view
            // replaces contentLayout.
            if (loadError) {
              onPageLoadFailed(OnboardingFragment.this);
            } else {
              onPageLoadSucceeded(OnboardingFragment.this);
            }
          }
        });

    binding.webView.loadUrl(onboardingUrl);
  }

  /**
   * Static hooks called with OnboardingFragment.this from the client; each only switches views.
   */
  static void onPageLoadSucceeded(OnboardingFragment onboardingFragment) {
    onboardingFragment.showWebContent();
  }

  static void onPageLoadFailed(OnboardingFragment onboardingFragment) {
    onboardingFragment.showFallbackView();
  }
}
