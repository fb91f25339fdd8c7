/*
 * Declares an abstract class with no members, so it carries no behaviour.
 */
package com.lanretix.android.welsavio.services;

public abstract class ServiceConstants {
}
