/*
 * Runs a three-step opinion form (input, confirmation, completion), switching between three
 * layouts and recording the current step in screenState. Creation binds the views and fetches a
 * token with dialog code SCREEN_INPUT. A successful result builds inquiryRequest, which image
 * picking and the confirmation screen both need. Pressing next on the confirmation screen fetches
 * a token again with SCREEN_CONFIRM; that result stores the token and sends the inquiry on a
 * background thread. The send result comes back on the UI thread as the completion screen, a token
 * refetch or an error dialog. The back key and toolbar back walk the steps in reverse and ask
 * before discarding typed text.
 */
package com.lanretix.android.welsavio.activities.others;

import app.ui.binding.AccountDetailBinding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.LaunchActivity;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DeviceIdHelper;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupInquiryRequest;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupInquiryResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupInquirySynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CautionableEditText;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.Map;

import app.talrino.ErrorDialog;

/**
 * The three provider interfaces let the dialogs shown here reach listeners in this activity for
 * retry, close and discard actions.
 */
public class OpinionRequestActivity extends ToolbarActivity implements MessageDialogFragment.ToolbarProvider, ErrorDialog.ListenerProvider, MessageDialogFragment3.CallbackProvider {
    // 入力画面
    private static final int SCREEN_INPUT = 1;
    // 確認画面
    private static final int SCREEN_CONFIRM = 2;
    // 完了画面
    private static final int SCREEN_COMPLETE = 3;

    // Result Callback from ImagePicker
    private static final int RC_IMAGE_PICKER = 1000;

    // 入力文字数の制限
    private static final int TEXT_MAX_LENGTH = 600;

    // 現在の画面
    protected int screenState = SCREEN_INPUT;

    // 問い合わせリクエスト
    BackupInquirySynchronousRequest inquiryRequest = null;

    /**
     * Stays null until setupViews receives a Views instance, which is why most screen methods
     * return early on null.
     */
    protected Views views = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating and wiring the views also starts the first token fetch, so the progress
        // display appears right after creation.
        bindViews();
        updateOrientation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a request is in progress the back key returns without calling super, so the
            // default back handling does not run.
            if (isProgressVisible()) {
                return false;
            }
            switch (screenState) {
                case SCREEN_INPUT:
                    // On the input step, text asks for confirmation through the discard dialog,
                    // and empty text falls through to super for the normal back behaviour.
                    if (views != null && views.cautionInput.getTextLength() != 0) {
                        showDiscardDialog();
                        return false;
                    }
                    break;
                case SCREEN_CONFIRM:
                    showInputScreen();
                    return false;
                case SCREEN_COMPLETE:
                    // From the completion step, back goes to LaunchActivity and closes this
                    // screen, as the next button does on that step.
                    startActivity(new Intent(OpinionRequestActivity.this, LaunchActivity.class));
                    finish();
                    return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void bindViews() {
        AccountDetailBinding binding = AccountDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Arguments are matched by position to the Views constructor: footer root becomes the
        // toolbar, frameBlock the progress layout, blockFour/blockTwo/blockFive the
        // input/confirm/complete layouts, header root the caution input and its editText the plain
        // input. Reordering them silently swaps roles.
        final Views views = new Views(
                binding.footerBinding.getRoot(),
                binding.frameBlock, binding.blockFour, binding.blockTwo,
                binding.blockFive, binding.headerBinding.getRoot(),
                binding.headerBinding.editText, binding.blockOne,
                binding.footerText, binding.avatarImage, binding.captionText,
                binding.subtitleText, binding.titleText);
        setupViews(views, R.string.partner_hub_title);
    }

    /**
     * Hands the toolbar views to the parent first. Only a Views instance gets listeners and the
     * token fetch, and a missing toolbar skips all of that wiring.
     */
    protected void setupViews(ToolbarViews viewBinding, int titleId) {
        super.setToolbarViews(viewBinding);
        if (viewBinding instanceof Views) {
            this.views = (Views) viewBinding;
            DataDefenderToolbar toolbar = bindToolbar();
            if (toolbar == null) {
                return;
            }
            toolbar.setTitle(getString(titleId));
            toolbar.setBackButtonVisible(true);
            toolbar.setRefreshButtonVisible(false);

            views.plainInput.setMinHeight((int) getResources().getDimension(R.dimen.opinion_input_height));
            views.plainInput.setGravity(Gravity.TOP);
            views.plainInput.setGravity(Gravity.START);
            views.plainInput.setOnFocusChangeListener((v, hasFocus) -> onInputFocusChanged(v, hasFocus));
            views.plainInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    // The next button follows only whether the inner edit text is empty;
                    // validateInput later applies the length limit and may disable it again.
                    views.nextButton.setEnabled(text.length() != 0);
                }
            });
            // Tapping the input area's background drops focus from the text field, which can
            // trigger the focus listener's validation and keyboard hiding.
            views.inputLayout.setOnClickListener(v -> clearInputFocus(v));
            views.cautionInput.setCallback(text -> clearInputFocusIfFocused(text));
            // Prefills the text from the value that
            // BackupInquirySynchronousRequest.getInquiryDebug returns for this context.
            views.cautionInput.setText(BackupInquirySynchronousRequest.getInquiryDebug(this));

            // Progress stays visible until onTokenResult runs; inquiryRequest exists only after
            // this fetch succeeds.
            fetchToken(false, SCREEN_INPUT);

            views.attachButton.setOnClickListener(v -> onAttachImageClick(v));

            views.nextButton.setOnClickListener(v -> onNextButtonClick(v));
        } else {
            Logger.error(new IllegalArgumentException("Unknown bind class=" + viewBinding.getClass().getName()));
        }
    }

    private void onAttachImageClick(View ignoredView) {
        openImagePicker();
    }

    private void onNextButtonClick(View ignoredView) {
        onNextClicked();
    }

    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {
            @Override
            public void onDefault() {
                // Every listener checks areViewsBound first, so a dialog result arriving after the
                // views are gone does nothing.
                if (areViewsBound()) {
                    finish();
                }
            }

            @Override
            public void onType1(int requestCode, Bundle extraArgs) {
                // requestCode is the dialogCode passed to MessageDialogFragment when the token
                // error was shown, so a retry resumes the same step, SCREEN_INPUT or
                // SCREEN_CONFIRM.
                if (areViewsBound()) {
                    // リトライ
                    fetchToken(false, requestCode);
                }
            }

            @Override
            public void onType3() {
                if (areViewsBound()) {
                    finish();
                }
            }

        };
    }

    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onPositive(int requestCode, Bundle extraArgs) {
                // 入力破棄ダイアログで終了が選ばれた場合
                if (areViewsBound() && requestCode == 1) {
                    // Only request code 1, the one showDiscardDialog uses, closes the screen; the
                    // error dialogs here use 0, so closing them keeps the activity open.
                    finish();
                }
            }

            @Override
            public void onDialogCancelled(int requestCode, Bundle extraArgs) {
            }

            @Override
            public void onNegative(int requestCode, Bundle extraArgs) {
            }

            @Override
            public void onNeutral(int requestCode, Bundle extraArgs) {
            }
        };
    }

    @Override
    public ErrorDialog.RetryListener getListener() {
        return errorCode -> handleDialogResult(errorCode);
    }

    private static void handleDialogResult(int errorCode) {
    }

    private void clearInputFocus(View ignoredView) {
        views.cautionInput.clearFocus();
    }

    private void clearInputFocusIfFocused(String ignoredText) {
        if (views.cautionInput.hasFocus()) {
            views.cautionInput.clearFocus();
        }
    }

    private void onInputFocusChanged(View ignoredView, boolean hasFocus) {
        onInputFocusLost(hasFocus);
    }

    /**
     * トークンの取得
     */
    protected void fetchToken(boolean skipCache, final int dialogCode) {
        // プログレス表示
        showProgress();
        // 非同期処理でトークン取得
        new AlmlClientWrapper().requestToken(this, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(),
                (errorCode, tokenId, mamr, headers) -> onTokenResult(dialogCode, errorCode, tokenId, mamr, headers), skipCache);
    }

    /**
     * dialogCode chooses what a fresh token is for. SCREEN_INPUT builds a new request with the
     * token, the socket timeout, the device id and the Opinions type, then hides progress.
     * SCREEN_CONFIRM keeps the existing request, with its image, swaps in the token and sends;
     * progress stays up because sendInquiry hides it when done.
     */
    private void onTokenResult(int dialogCode, int errorCode, String tokenId, String ck, Map headers) {
        if (!areViewsBound()) {
            return;
        }
        Logger.debug("ALML:トークン取得:" + errorCode);
        // Logs only whether a token arrived, never the token itself.
        Logger.debug("ALML:トークン:" + (tokenId == null ? "null" : "(hidden)"));
        Logger.debug("ALML:osVersion:" + Build.VERSION.RELEASE);
        switch (errorCode) {
            case 0:
                switch (dialogCode) {
                    case SCREEN_INPUT:
                        inquiryRequest = new BackupInquirySynchronousRequest(tokenId, WelsavioPreferences.getInstance(this).getSocketTimeout())
                                .setIMEI(DeviceIdHelper.getImeiOrSaved(this))
                                .setType(BackupInquiryRequest.TYPE.Opinions);
                        hideProgress();
                        break;
                    case SCREEN_CONFIRM:
                        if (inquiryRequest != null) {
                            inquiryRequest.setToken(tokenId);
                            startSending();
                        }
                        break;
                }
                break;
            default:
                // 取得失敗。MessageDialogにする
                {
                    hideProgress();
                    // A dialog is shown only when AlmlErrorInfo reports an error. It carries
                    // dialogCode so that the retry in onType1 repeats the same step.
                    AlmlErrorInfo errorInfo = new AlmlErrorInfo(this, 1, errorCode, headers);
                    if (areViewsBound() && errorInfo.hasAnyError()) {
                        MessageDialogFragment.newInstance(this, errorInfo, null, dialogCode).show(getSupportFragmentManager());
                    }
                }
                break;
        }
    }

    /**
     * 問い合わせの送信
     */
    protected void startSending() {
        showProgress();
        if (views != null) {
            // The text is copied into the request on the UI thread, before the background thread
            // starts reading it.
            inquiryRequest.setInquiry(this, views.cautionInput.getText());
        }
        // run performs the request synchronously, so it is kept off the UI thread.
        new Thread(() -> sendInquiry()).start();
    }

    private void sendInquiry() {
        if (!areViewsBound()) {
            return;
        }
        final Context context = getApplicationContext();
        try {
            BackupInquiryResponse response = inquiryRequest.run(context);
            // Checked again after the network call, because the screen may have gone away while
            // the request was in progress.
            if (!areViewsBound()) {
                return;
            }

            // Branches are tried in this order: success shows completion; a retryable response
            // refetches the token; known error codes get specific messages; any other non-null
            // response gets the generic response dialog.
            if (response != null && response.isSuccess()) {
                // 成功
                runOnUiThread(() -> onInquirySent());
            } else if (ErrorDialog.isRetryableResponse(response)) {
                // セッションエラーなので、トークンを再取得
                runOnUiThread(() -> onSessionRequired());
            } else if (response != null) {
                // Codes 01100 and 01101 share the internal-error message and 01104 uses the
                // other-error message. Both insert the response code into the text.
                if ("01100".equals(response.code) || "01101".equals(response.code)) {
                    runOnUiThread(() -> showCodeErrorDialog(response));
                } else if ("01104".equals(response.code)) {
                    runOnUiThread(() -> showOtherErrorDialog(response));
                } else {
                    // その他のエラー
                    runOnUiThread(() -> {
                        if (areViewsBound()) {
                            ErrorDialog.newResponseDialog(context, response, null, 0).show(getSupportFragmentManager());
                        }
                    });
                }
            }
        } catch (HttpRequestException error) {
            // Only HttpRequestException produces a dialog; any other Throwable is just logged.
            Logger.error(error);
            // 送信に失敗しました。ErrorDialogにする
            runOnUiThread(() -> {
                if (areViewsBound()) {
                    ErrorDialog.newExceptionDialog(context, error, null, 0).show(getSupportFragmentManager());
                }
            });
        } catch (Throwable error) {
            Logger.error(error);
        } finally {
            // Runs for every outcome and is posted after the branch's own UI task.
            runOnUiThread(this::hideProgress);
        }
    }

    private void onInquirySent() {
        if (areViewsBound()) {
            showCompleteScreen();
        }
    }

    private void onSessionRequired() {
        if (areViewsBound()) {
            // skipCache is true here, unlike the other fetches, so the refetch after a session
            // error does not reuse a cached token.
            fetchToken(true, SCREEN_CONFIRM);
        }
    }

    private void showCodeErrorDialog(BackupInquiryResponse response) {
        if (areViewsBound()) {
            MessageDialogFragment3
                    .newStringPositiveInstance(getString(R.string.opinion_error_internal, response.code), R.string.action_close, null, 0)
                    .show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
        }
    }

    private void showOtherErrorDialog(BackupInquiryResponse response) {
        if (areViewsBound()) {
            MessageDialogFragment3
                    .newStringPositiveInstance(getString(R.string.opinion_error_other, response.code), R.string.action_close, null, 0)
                    .show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the views are gone are dropped, including picker results.
        if (!areViewsBound()) {
            return;
        }

        if (requestCode == RC_IMAGE_PICKER) {
            // An image is attached only when the token step has already created the request and
            // the picker returned RESULT_OK with a URI.
            if (inquiryRequest != null && resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            inquiryRequest.setImage(this, uri);
                        } catch (BackupInquiryRequest.InquiryException e) {
                            Logger.warn(e);
                            // InquiryException from setImage is shown as a file-too-large message
                            // that includes the maximum image size formatted by
                            // StringUtils.formatFileSize.
                            MessageDialogFragment3.newStringPositiveInstance(
                                            getString(R.string.error_too_large_file, StringUtils.formatFileSize(BackupInquirySynchronousRequest.getImageMaxSize())),
                                            R.string.action_close, null, 0)
                                    .show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
                        } catch (Throwable error) {
                            Logger.error(error);
                        }
                        // Runs after a failed attach too, so the label and preview show whatever
                        // isImage now reports.
                        updateImageState();
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * イメージの選択
     */
    void openImagePicker() {
        launchImagePicker();
    }

    private void launchImagePicker() {
        // The picker stays closed until a token has been fetched and the request built.
        if (inquiryRequest == null) {
            return;
        }
        // Asks the system document picker for one openable item of any image MIME type.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        try {
            // Launch failures, such as no app handling the intent, are only logged.
            startActivityForResult(intent, RC_IMAGE_PICKER);
        } catch (Throwable error) {
            Logger.warn(error);
        }
    }

    private void updateImageState() {
        if (views == null) {
            return;
        }
        // The "image selected" text and the preview appear or disappear together, following
        // inquiryRequest.isImage.
        if (inquiryRequest.isImage()) {
            views.imageStatusText.setText(R.string.image_selected);
            views.imageView.setVisibility(View.VISIBLE);
        } else {
            views.imageStatusText.setText(R.string.image_not_selected);
            views.imageView.setVisibility(View.GONE);
        }
    }

    /**
     * 入力画面を表示
     */
    protected void showInputScreen() {
        if (views == null) {
            return;
        }
        // Each show method makes exactly one of the three layouts visible and records that step in
        // screenState, which onNextClicked and the back handlers read.
        screenState = SCREEN_INPUT;
        views.inputLayout.setVisibility(View.VISIBLE);
        views.confirmLayout.setVisibility(View.GONE);
        views.completeLayout.setVisibility(View.GONE);
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null) {
            // Without a toolbar the method returns before the next button label is changed.
            return;
        }
        toolbar.setBackButtonVisible(true);
        views.nextButton.setText(getString(R.string.label_next));
    }

    /**
     * 確認画面を表示
     */
    protected void showConfirmScreen() {
        if (views == null) {
            return;
        }
        screenState = SCREEN_CONFIRM;
        views.inputLayout.setVisibility(View.GONE);
        views.confirmLayout.setVisibility(View.VISIBLE);
        views.completeLayout.setVisibility(View.GONE);
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        toolbar.setBackButtonVisible(true);

        // Update values
        CharSequence sequence = views.cautionInput.getText();
        // Empty text leaves confirmText unchanged; in practice validateInput blocks empty text
        // before this screen opens.
        if (sequence != null && sequence.length() != 0) {
            views.confirmText.setText(sequence);
        }
        // The confirmation label states whether an image will be sent with the text.
        views.confirmLabel.setText(getString(inquiryRequest.isImage() ? R.string.confirm_gift_mail_have_image : R.string.confirm_gift_mail_no_image));

        views.nextButton.setText(getString(R.string.label_send));
    }

    /**
     * 完了画面を表示
     */
    protected void showCompleteScreen() {
        if (views == null) {
            return;
        }
        screenState = SCREEN_COMPLETE;
        views.inputLayout.setVisibility(View.GONE);
        views.confirmLayout.setVisibility(View.GONE);
        views.completeLayout.setVisibility(View.VISIBLE);
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        // Back is hidden on completion; onToolbarAction has no case for that step, so only the
        // next button or the back key leaves it.
        toolbar.setBackButtonVisible(false);
        views.nextButton.setText(getString(R.string.close_btn));
    }

    // 入力破棄ダイアログの表示
    void showDiscardDialog() {
        if (areViewsBound()) {
            // Request code 1 is what onPositive checks before finishing the activity.
            MessageDialogFragment3.newStringMessageInstance(getString(R.string.discard_opinion_question),
                            R.string.confirm_to_quit, R.string.action_cancel, null, 1)
                    .show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
        }
    }

    // バリデートの実施
    protected boolean validateInput() {
        if (views == null) {
            return false;
        }
        boolean validated = true;
        // Example: 650 characters shows a caution with 650 - 600 = 50 and fails. 0 characters
        // clears the caution and fails. Anything from 1 to 600 passes. The result also sets the
        // next button's enabled state.
        int length = views.cautionInput.getText().length();
        if (length > TEXT_MAX_LENGTH) {
            // 文字数制限を超えている
            views.cautionInput.setCaution(getString(R.string.opinions_text_length_caution, length - TEXT_MAX_LENGTH), null, null);
            validated = false;
        } else {
            // エラー無し
            views.cautionInput.setCaution(null, null, null);
            if (length == 0) {
                // 入力無し
                validated = false;
            }
        }
        views.nextButton.setEnabled(validated);
        updateImageState();
        return validated;
    }

    // 次へボタンが押された場合
    protected void onNextClicked() {
        switch (screenState) {
            case SCREEN_INPUT:
                // Each step sends its own analytics event before it acts.
                AnalyticsTracker.trackEvent("\u3010Click\u3011\u3054\u610f\u898b\u30fb\u3054\u8981\u671b\uff3f\u5165\u529b",
                        "\u3010\u5165\u529b\u5185\u5bb9\u3092\u78ba\u8a8d\u3059\u308b\u3011", null);
                // Dropping focus here can trigger the focus listener's validation and keyboard
                // hiding before the explicit validation below.
                if (views != null && views.cautionInput.hasFocus()) {
                    views.cautionInput.clearFocus();
                }
                // The input step moves to confirmation only when validation passes.
                if (validateInput()) {
                    showConfirmScreen();
                }
                break;
            case SCREEN_CONFIRM:
                AnalyticsTracker.trackEvent("\u3010Click\u3011\u3054\u610f\u898b\u30fb\u3054\u8981\u671b\uff3f\u78ba\u8a8d",
                        "\u3010\u9001\u4fe1\u3059\u308b\u3011", null);
                // Sending is not done directly: it goes through a fresh token fetch whose
                // SCREEN_CONFIRM result calls startSending.
                fetchToken(false, SCREEN_CONFIRM);
                break;
            case SCREEN_COMPLETE:
                AnalyticsTracker.trackEvent("\u3010Click\u3011\u3054\u610f\u898b\u30fb\u3054\u8981\u671b\uff3f\u5b8c\u4e86",
                        "\u3010\u623b\u308b\u3011", null);
                startActivity(new Intent(OpinionRequestActivity.this, LaunchActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onToolbarAction(DataDefenderToolbar.ToolbarButton toolbarButton) {
        // Toolbar back follows the back key rules, except that empty input finishes directly. The
        // completion step has no case here because its back button is hidden.
        if (toolbarButton == DataDefenderToolbar.ToolbarButton.BACK) {
            switch (screenState) {
                case SCREEN_INPUT:
                    if (views != null && views.cautionInput.getTextLength() != 0) {
                        showDiscardDialog();
                    } else {
                        finish();
                    }
                    break;
                case SCREEN_CONFIRM:
                    showInputScreen();
                    break;
            }
        }
    }

    // 編集エリアのフォーカスが外れた場合
    void onInputFocusLost(boolean hasFocus) {
        // Validation and keyboard hiding run only when focus is lost, not when it is gained.
        if (!hasFocus) {
            validateInput();
            hideKeyboard();
        }
    }

    // キーボードを隠す
    protected void hideKeyboard() {
        // The decor view's window token is used, so the keyboard hides whichever view had focus.
        final View view = getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Holds the parent's toolbar and progress views plus this screen's widgets; fields are final
     * and set once from bindViews.
     */
    public static class Views extends ToolbarActivity.ToolbarViews {
        public final LinearLayout inputLayout;
        public final LinearLayout confirmLayout;
        public final LinearLayout completeLayout;
        public final CautionableEditText cautionInput;
        public final EditText plainInput;
        public final LinearLayout attachButton;
        public final CVPBFontTextView imageStatusText;
        public final ImageView imageView;
        public final CVPBFontTextView confirmText;
        public final CVPBFontTextView confirmLabel;
        public final CVPBFontTextView nextButton;

        public Views(DataDefenderToolbar toolbar, View progressLayout,
                     LinearLayout inputLayout, LinearLayout confirmLayout,
                     LinearLayout completeLayout, CautionableEditText cautionInput,
                     EditText plainInput, LinearLayout attachButton, CVPBFontTextView imageStatusText,
                     ImageView imageView, CVPBFontTextView confirmText, CVPBFontTextView confirmLabel,
                     CVPBFontTextView nextButton) {
            super(toolbar, progressLayout);
            this.inputLayout = inputLayout;
            this.confirmLayout = confirmLayout;
            this.completeLayout = completeLayout;
            this.cautionInput = cautionInput;
            this.plainInput = plainInput;
            this.attachButton = attachButton;
            this.imageStatusText = imageStatusText;
            this.imageView = imageView;
            this.confirmText = confirmText;
            this.confirmLabel = confirmLabel;
            this.nextButton = nextButton;
        }
    }

    /**
     * Starts the activity without extras; all of its state is built after creation.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OpinionRequestActivity.class);
        context.startActivity(intent);
    }

}
