/*
 * Declares an empty abstract base class with no fields or methods of its own.
 */
package com.lanretix.android.welsavio.services;

public abstract class BaseServiceA {

}
