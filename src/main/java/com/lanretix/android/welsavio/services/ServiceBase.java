package com.lanretix.android.welsavio.services;

/**
 * サービス基底クラス。
 */
public abstract class ServiceBase {
}
