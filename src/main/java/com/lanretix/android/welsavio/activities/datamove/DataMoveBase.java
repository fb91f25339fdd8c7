/*
 * Empty abstract base type that declares no members or behavior.
 */
package com.lanretix.android.welsavio.activities.datamove;

public abstract class DataMoveBase {
}
