/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lanretix.android.welsavio.activities.datamove;

public abstract class AbstractMarkerBase
{}
