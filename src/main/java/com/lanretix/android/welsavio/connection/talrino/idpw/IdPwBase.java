/*
 * Declares an empty abstract type with no fields or methods of its own.
 */
package com.lanretix.android.welsavio.connection.talrino.idpw;

public abstract class IdPwBase {
}
