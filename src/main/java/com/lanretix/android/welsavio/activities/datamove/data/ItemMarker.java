/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.lanretix.android.welsavio.activities.datamove.data;

public interface ItemMarker {
}
