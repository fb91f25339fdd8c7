package com.lanretix.android.welsavio.services;

import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;

import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.services.modules.BRInfo;

import java.util.ArrayList;

import app.backup.modules.ModuleType;

/**
 * 実行リクエスト
 */
public class ScanRequest extends LoaderRequest {

  /**
   * 名称
   */
  private final String label;

  /**
   * 設定
   */
  private final AbstractDevice config;

  /**
   * The builder does not set this field. It stays null until setItems, and getItems returns the
   * same list, not a copy.
   */
  private ArrayList items;

  /**
   * 排他的かどうか
   */
  private final boolean exclusive;
  /**
   * サイレントかどうか
   */
  private final boolean silent;

  /**
   * 名称取得
   *
   * @return 名称
   */
  public String getLabel() {
    return this.label;
  }

  public ArrayList getItems() {
    return this.items;
  }

  public AbstractDevice getConfig() {
    return this.config;
  }

  public boolean isExclusive() {
    return this.exclusive;
  }

  public boolean isSilent() {
    return this.silent;
  }

  public void setItems(ArrayList items) {
    this.items = items;
  }

   /**
   * ビルダー
   */
  public static class ScanRequestBuilder extends LoaderRequest.Builder {

    private String label;

    private AbstractDevice config;

    private boolean exclusive;
    private boolean silent;

    /**
     * Let the ScanRequest constructor copy the builder's private fields.
     */
    static String readLabel(ScanRequestBuilder builder) {
      return builder.label;
    }

    static AbstractDevice readConfig(ScanRequestBuilder builder) {
      return builder.config;
    }

    static boolean readExclusive(ScanRequestBuilder builder) {
      return builder.exclusive;
    }

    static boolean readSilent(ScanRequestBuilder builder) {
      return builder.silent;
    }

    /**
     * ビルドします
     *
     * @return 実行リクエスト
     */
    public ScanRequest build() {
      // Copies label, config, exclusive and silent on each call, so later builder changes do not
      // alter requests already built.
      return new ScanRequest(this);
    }

    /**
     * 名称を設定します。
     *
     * @param label 名称
     * @return ビルダー
     */
    public ScanRequestBuilder setLabel(String label) {
      this.label = label;
      return this;
    }

    /**
     * 情報を設定します。
     *
     * @param info 情報
     * @return ビルダー
     */
    public ScanRequestBuilder setInfo(BRInfo info) {
      this.info = info;
      return this;
    }

    /**
     * 設定を設定します。
     *
     * @param config 設定
     * @return ビルダー
     */
    public ScanRequestBuilder setConfig(AbstractDevice config) {
      this.config = config;
      return this;
    }

    /**
     * ポリシーを設定します。
     *
     * @param type ポリシー
     * @return ビルダー
     */
    public ScanRequestBuilder setPolicy(ModuleType type) {
      // These setters write fields declared in LoaderRequest.Builder, and their names differ from
      // the fields: setPolicy sets type, setForced sets enabled, setTag sets name.
      this.type = type;
      return this;
    }

    /**
     * 排他的かどうかを設定します
     *
     * @param exclusive 排他的かどうか
     * @return ビルダー
     */
    public ScanRequestBuilder setExclusive(boolean exclusive) {
      this.exclusive = exclusive;
      return this;
    }

    /**
     * サイレントかどうかを設定します
     *
     * @param silent サイレントかどうか
     * @return ビルダー
     */
    public ScanRequestBuilder setSilent(boolean silent) {
      this.silent = silent;
      return this;
    }

    /**
     * 強制かどうかを設定します
     *
     * @param enabled 強制かどうか
     * @return ビルダー
     */
    public ScanRequestBuilder setForced(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    /**
     * タグを設定します
     *
     * @param tag タグ
     * @return ビルダー
     */
    public ScanRequestBuilder setTag(String tag) {
      this.name = tag;
      return this;
    }

    /**
     * リスナーを設定します
     *
     * @param mode リスナー
     * @return ビルダー
     */
    public ScanRequestBuilder setListener(ProcessHost.ProcessMode mode) {
      // setListener stores a ProcessMode in mode, and setCallback stores a ProcessType in
      // processType.
      this.mode = mode;
      return this;
    }

    /**
     * コールバックを設定します
     *
     * @param type コールバック
     * @return ビルダー
     */
    public ScanRequestBuilder setCallback(BaseProcess.ProcessType type) {
      this.processType = type;
      return this;
    }

    /**
     * Private, so outside code must use newBuilder(). Unset fields here stay null or false.
     */
    private ScanRequestBuilder() {
    }
  }

  /**
   * コンストラクタ
   *
   * @param builder ビルダー
   */
  private ScanRequest(ScanRequestBuilder builder) {
    // The parent's fields are read first from the same builder.
    super(builder);

    this.label = ScanRequestBuilder.readLabel(builder);
    this.config = ScanRequestBuilder.readConfig(builder);
    this.exclusive = ScanRequestBuilder.readExclusive(builder);
    this.silent = ScanRequestBuilder.readSilent(builder);
  }

  /**
   * ビルダー取得
   *
   * @return ビルダー
   */
  public static ScanRequestBuilder newBuilder() {
    return new ScanRequestBuilder();
  }

}
