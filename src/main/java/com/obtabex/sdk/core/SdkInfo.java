/*
 * Version string as a compile-time constant, inlined into classes that read it.
 */
package com.obtabex.sdk.core;

public final class SdkInfo {

    public static final String version = "1.0.0";
}
