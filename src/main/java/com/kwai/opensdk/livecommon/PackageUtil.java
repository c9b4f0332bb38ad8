/*
 * The live modules' installed-app checks; the same rules as the SDK core's PackageUtil, which it
 * extends.
 */
package com.kwai.opensdk.livecommon;

public class PackageUtil extends com.kwai.common.utils.PackageUtil {
}
