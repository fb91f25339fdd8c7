/*
 * Declares an abstract class with no members, usable only as a supertype.
 */
package com.lanretix.android.welsavio.preferences;

public abstract class EmptyBase {

}
