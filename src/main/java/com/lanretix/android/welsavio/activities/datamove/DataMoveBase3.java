/*
 * Declares an empty abstract base class that has no members.
 */
package com.lanretix.android.welsavio.activities.datamove;

public abstract class DataMoveBase3
{
}
