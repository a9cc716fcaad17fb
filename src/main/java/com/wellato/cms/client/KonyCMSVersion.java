package com.wellato.cms.client;

/**
 * Retrieves CMS sdk Version Info.
 */
public class KonyCMSVersion {
    /**
     * Sent as the X-Kony-SDK-Version, X-Kony-SDK-Type and X-Kony-Platform-Type headers on every
     * metrics POST.
     */
    private static final String KONY_SDK_VERSION = "8.2.0";
    private static final String KONY_SDK_TYPE = "android-native";
    private static final String KONY_PLATFORM_TYPE = "android";

    /**
     * Get the version of the CMS SDK
     */
    public static String getSdkVersion() {
        return KONY_SDK_VERSION;
    }

    /**
     * Get the flavor of the CMS SDK
     */
    public static String getSdkType() {
        return KONY_SDK_TYPE;
    }

    /**
     * Get the platform of the CMS SDK
     */
    public static String getPlatformType() {
        return KONY_PLATFORM_TYPE;
    }
}
