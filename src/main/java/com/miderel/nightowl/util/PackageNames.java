/*
 * Holds package names of other apps that this code checks for or opens.
 */
package com.miderel.nightowl.util;

/**
 * Packages of other apps that this one opens.
 */
public final class PackageNames {

    public static final String PLAY_STORE = "com.android.vending";

    private PackageNames() {
    }
}
