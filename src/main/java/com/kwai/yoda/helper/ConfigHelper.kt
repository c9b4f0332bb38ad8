/*
 * Looks up the launch model's business id in the hybrid manager's app config and, on a match,
 * overwrites the model's url and applies that entry's launch options.
 */
package com.kwai.yoda.helper

import com.kwai.yoda.bridge.WebViewHelper
import com.kwai.yoda.hybrid.HybridManager
import com.kwai.yoda.model.AppConfigParams
import com.kwai.yoda.model.LaunchModel

object ConfigHelper {
    /**
     * 替换业务配置,动态修改即将加载的h5页面的url和配置
     */
    @JvmStatic
    fun replaceBizConfig(launchModel: LaunchModel?) {
        val hybridManager = HybridManager.get()
        val appConfigParams = hybridManager.appConfigParams
        // With no config or list, the model stays unchanged.
        if (appConfigParams?.mBizInfoList != null) {
            for (bizInfo in appConfigParams.mBizInfoList) {
                if (launchModel != null) {
                    // A null or empty id never matches; every matching entry is applied in list
                    // order, so a later duplicate overwrites earlier ones.
                    if (launchModel.bizId != null && launchModel.bizId!!.isNotEmpty() &&
                        launchModel.bizId == bizInfo.mBizId) {
                        launchModel.url = bizInfo.mUrl
                        WebViewHelper.parseLaunchOptions(bizInfo.mLaunchOptions, launchModel)
                    }
                }
            }
        }
    }
}
