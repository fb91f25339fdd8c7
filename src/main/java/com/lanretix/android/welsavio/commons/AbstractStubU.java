/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.lanretix.android.welsavio.commons;

public abstract class AbstractStubU {
}
