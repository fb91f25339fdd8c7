/*
 * Declares an abstract class with no members or behaviour of its own.
 */
package com.lanretix.android.welsavio.activities.datamove;

public abstract class EmptyBaseActivity {
}
