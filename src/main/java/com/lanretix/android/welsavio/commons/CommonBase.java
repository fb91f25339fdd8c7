/*
 * Empty abstract base type declaring no members; subclasses inherit nothing beyond Object.
 */
package com.lanretix.android.welsavio.commons;

public abstract class CommonBase {
}
