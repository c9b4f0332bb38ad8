/*
 * The live modules' name-based resource lookup; the same rules as the SDK core's ResUtil, which
 * it extends.
 */
package com.kwai.opensdk.livecommon;

public class ResUtil extends com.kwai.common.utils.ResUtil {
}
