/*
 * The live modules' view measures; the same rules as the SDK core's ViewUtil, which it extends.
 */
package com.kwai.opensdk.livecommon;

public class ViewUtil extends com.kwai.common.utils.ViewUtil {
}
