/*
 * Holds typed references to every view the action_panel layout needs, so callers reach them as
 * fields instead of repeated id lookups. Either inflate overload builds the view tree and hands
 * its root to bind, and bind can also wrap a tree inflated elsewhere. bind looks up each required
 * id under the root in a fixed order. It stops at the first lookup that comes back null and throws
 * with that id's resource name; otherwise it passes every view to the private constructor. Every
 * field is final and set once, so a binding stays tied to the tree it was bound to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.MaxWidthLayout;

import androidx.viewbinding.ViewBindings;

public final class ActionPanelBinding {
  /**
   * Root of the bound tree, returned by getRoot; it is the same object as extraLayout, because
   * bind casts the root for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton firstButton;

  @NonNull
  public final ImageButton secondButton;

  @NonNull
  public final ImageButton thirdButton;

  @NonNull
  public final ImageButton fourthButton;

  @NonNull
  public final ImageButton fifthButton;

  @NonNull
  public final ImageButton sixthButton;

  @NonNull
  public final ImageButton seventhButton;

  @NonNull
  public final ImageButton eighthButton;

  @NonNull
  public final CVPBFontTextView titleText;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RelativeLayout contentRelativeLayout;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final LinearLayout centerLayout;

  @NonNull
  public final RelativeLayout centerRelativeLayout;

  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final RelativeLayout rightRelativeLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final LinearLayout footerLayout;

  /**
   * Not looked up by id: bind assigns the root itself here, so extraLayout and getRoot() are one
   * object and changes to one show on the other.
   */
  @NonNull
  public final LinearLayout extraLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final TextView counterText;

  @NonNull
  public final TextView stampText;

  @NonNull
  public final TextView badgeText;

  @NonNull
  public final TextView tagText;

  @NonNull
  public final CVPBFontTextView headerText;

  @NonNull
  public final CVPBFontTextView footerText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final CVPBFontTextView extraText;

  @NonNull
  public final TextView altText;

  @NonNull
  public final CVPBFontTextView moreText;

  @NonNull
  public final TextView extraTextView;

  @NonNull
  public final CVPBFontTextView lastText;

  /**
   * Holds a ToolbarBinding built over the included view rather than the view itself, so the
   * toolbar's own children are reached through this nested binding.
   */
  @NonNull
  public final ToolbarBinding includedPanel;

  @NonNull
  public final MaxWidthLayout maxWidthContainer;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found; the constructor itself checks nothing.
   */
  private ActionPanelBinding(@NonNull LinearLayout rootView, @NonNull ImageButton firstButton,
      @NonNull ImageButton secondButton, @NonNull ImageButton thirdButton,
      @NonNull ImageButton fourthButton, @NonNull ImageButton fifthButton,
      @NonNull ImageButton sixthButton, @NonNull ImageButton seventhButton,
      @NonNull ImageButton eighthButton, @NonNull CVPBFontTextView titleText,
      @NonNull CheckBox checkBox, @NonNull LinearLayout contentLayout,
      @NonNull RelativeLayout contentRelativeLayout, @NonNull LinearLayout leftLayout,
      @NonNull LinearLayout centerLayout, @NonNull RelativeLayout centerRelativeLayout,
      @NonNull LinearLayout rightLayout, @NonNull RelativeLayout rightRelativeLayout,
      @NonNull LinearLayout bottomLayout, @NonNull LinearLayout footerLayout,
      @NonNull LinearLayout extraLayout, @NonNull ScrollView scrollView,
      @NonNull TextView statusText, @NonNull TextView summaryText, @NonNull TextView valueText,
      @NonNull TextView hintText, @NonNull TextView captionText, @NonNull TextView noteText,
      @NonNull TextView unitText, @NonNull TextView counterText, @NonNull TextView stampText,
      @NonNull TextView badgeText, @NonNull TextView tagText, @NonNull CVPBFontTextView headerText,
      @NonNull CVPBFontTextView footerText, @NonNull TextView detailText,
      @NonNull CVPBFontTextView extraText, @NonNull TextView altText,
      @NonNull CVPBFontTextView moreText, @NonNull TextView extraTextView,
      @NonNull CVPBFontTextView lastText, @NonNull ToolbarBinding includedPanel,
      @NonNull MaxWidthLayout maxWidthContainer) {
    // Only stores references; no listener or view state is set up, so callers configure the views
    // after bind returns.
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.fifthButton = fifthButton;
    this.sixthButton = sixthButton;
    this.seventhButton = seventhButton;
    this.eighthButton = eighthButton;
    this.titleText = titleText;
    this.checkBox = checkBox;
    this.contentLayout = contentLayout;
    this.contentRelativeLayout = contentRelativeLayout;
    this.leftLayout = leftLayout;
    this.centerLayout = centerLayout;
    this.centerRelativeLayout = centerRelativeLayout;
    this.rightLayout = rightLayout;
    this.rightRelativeLayout = rightRelativeLayout;
    this.bottomLayout = bottomLayout;
    this.footerLayout = footerLayout;
    this.extraLayout = extraLayout;
    this.scrollView = scrollView;
    this.statusText = statusText;
    this.summaryText = summaryText;
    this.valueText = valueText;
    this.hintText = hintText;
    this.captionText = captionText;
    this.noteText = noteText;
    this.unitText = unitText;
    this.counterText = counterText;
    this.stampText = stampText;
    this.badgeText = badgeText;
    this.tagText = tagText;
    this.headerText = headerText;
    this.footerText = footerText;
    this.detailText = detailText;
    this.extraText = extraText;
    this.altText = altText;
    this.moreText = moreText;
    this.extraTextView = extraTextView;
    this.lastText = lastText;
    this.includedPanel = includedPanel;
    this.maxWidthContainer = maxWidthContainer;
  }

  /**
   * The view to place on screen; it is the exact object that was passed to bind.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent: with a null parent, no container layout params are
   * applied to the root's layout attributes and nothing is attached, so the caller must add
   * getRoot() to a view tree itself.
   */
  @NonNull
  public static ActionPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attachToParent is true, so parent only supplies
   * layout params and addView does the attach afterward; this keeps the inflated view the panel
   * root rather than parent. attachToParent true with a null parent makes addView throw
   * NullPointerException.
   */
  @NonNull
  public static ActionPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.action_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id still throws even though the root has already
    // been added to parent.
    return bind(root);
  }

  /**
   * Requires rootView to be the root of an action_panel tree: it must be a LinearLayout, which is
   * cast at the extraLayout step and again for the constructor, and it must hold each required id
   * among its descendants. A view of the wrong class under a correct id fails with
   * ClassCastException at its assignment, because the generic lookup result is cast to the
   * declared local type.
   */
  @NonNull
  public static ActionPanelBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress so a missing view can be named.
    int id;
    // Every failed lookup breaks out of this block, skipping the return and landing on the throw
    // below. Example: if firstButton and secondButton are found but thirdButton is not, id still
    // holds R.id.thirdButton at the break, and no later id is tried.
    missingId: {
      id = R.id.firstButton;
      // findChildViewById searches beneath rootView and returns null when nothing there carries
      // the id; a null is treated as a missing required view.
      ImageButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.secondButton;
      ImageButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.thirdButton;
      ImageButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.fourthButton;
      ImageButton fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = R.id.fifthButton;
      ImageButton fifthButton = ViewBindings.findChildViewById(rootView, id);
      if (fifthButton == null) {
        break missingId;
      }

      id = R.id.sixthButton;
      ImageButton sixthButton = ViewBindings.findChildViewById(rootView, id);
      if (sixthButton == null) {
        break missingId;
      }

      id = R.id.seventhButton;
      ImageButton seventhButton = ViewBindings.findChildViewById(rootView, id);
      if (seventhButton == null) {
        break missingId;
      }

      id = R.id.eighthButton;
      ImageButton eighthButton = ViewBindings.findChildViewById(rootView, id);
      if (eighthButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.contentRelativeLayout;
      RelativeLayout contentRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentRelativeLayout == null) {
        break missingId;
      }

      id = R.id.leftLayout;
      LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }

      id = R.id.centerLayout;
      LinearLayout centerLayout = ViewBindings.findChildViewById(rootView, id);
      if (centerLayout == null) {
        break missingId;
      }

      id = R.id.centerRelativeLayout;
      RelativeLayout centerRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (centerRelativeLayout == null) {
        break missingId;
      }

      id = R.id.rightLayout;
      LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      id = R.id.rightRelativeLayout;
      RelativeLayout rightRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightRelativeLayout == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so this step sets no id; if the root is not a
      // LinearLayout, ClassCastException is thrown here before the remaining lookups run.
      LinearLayout extraLayout = (LinearLayout) rootView;

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.summaryText;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.captionText;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.unitText;
      TextView unitText = ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      id = R.id.counterText;
      TextView counterText = ViewBindings.findChildViewById(rootView, id);
      if (counterText == null) {
        break missingId;
      }

      id = R.id.stampText;
      TextView stampText = ViewBindings.findChildViewById(rootView, id);
      if (stampText == null) {
        break missingId;
      }

      id = R.id.badgeText;
      TextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      id = R.id.tagText;
      TextView tagText = ViewBindings.findChildViewById(rootView, id);
      if (tagText == null) {
        break missingId;
      }

      id = R.id.headerText;
      CVPBFontTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.footerText;
      CVPBFontTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.detailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.extraText;
      CVPBFontTextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      id = R.id.altText;
      TextView altText = ViewBindings.findChildViewById(rootView, id);
      if (altText == null) {
        break missingId;
      }

      id = R.id.moreText;
      CVPBFontTextView moreText = ViewBindings.findChildViewById(rootView, id);
      if (moreText == null) {
        break missingId;
      }

      id = R.id.extraTextView;
      TextView extraTextView = ViewBindings.findChildViewById(rootView, id);
      if (extraTextView == null) {
        break missingId;
      }

      id = R.id.lastText;
      CVPBFontTextView lastText = ViewBindings.findChildViewById(rootView, id);
      if (lastText == null) {
        break missingId;
      }

      id = R.id.includedPanel;
      // Fetched as a plain View because only its presence is checked here; the view is handed to
      // ToolbarBinding.bind next.
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      // Whatever ToolbarBinding.bind throws passes straight out of this method; it is not routed
      // through the missingId throw.
      ToolbarBinding binding_includedPanel = ToolbarBinding.bind(includedPanel);

      id = R.id.maxWidthContainer;
      MaxWidthLayout maxWidthContainer = ViewBindings.findChildViewById(rootView, id);
      if (maxWidthContainer == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list exactly. There are eight
      // ImageButtons, fourteen TextViews and six CVPBFontTextViews, so swapping two of the same
      // type would compile and silently wire the wrong views.
      return new ActionPanelBinding((LinearLayout) rootView, firstButton, secondButton, thirdButton,
          fourthButton, fifthButton, sixthButton, seventhButton, eighthButton, titleText, checkBox,
          contentLayout, contentRelativeLayout, leftLayout, centerLayout, centerRelativeLayout,
          rightLayout, rightRelativeLayout, bottomLayout, footerLayout, extraLayout, scrollView,
          statusText, summaryText, valueText, hintText, captionText, noteText, unitText, counterText,
          stampText, badgeText, tagText, headerText, footerText, detailText, extraText, altText,
          moreText, extraTextView, lastText, binding_includedPanel, maxWidthContainer);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message shows
    // which layout id was absent rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing at bind time makes a layout mismatch surface immediately, instead of leaving a
    // @NonNull field null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
