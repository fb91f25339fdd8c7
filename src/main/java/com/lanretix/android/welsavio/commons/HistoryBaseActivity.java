/*
 * An empty abstract class that declares no fields, methods or behaviour.
 */
package com.lanretix.android.welsavio.commons;

abstract public class HistoryBaseActivity {
}
