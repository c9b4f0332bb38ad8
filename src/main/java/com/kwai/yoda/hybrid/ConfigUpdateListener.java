/*
 * Told when a new app config or package list has been received.
 */
package com.kwai.yoda.hybrid;

import com.kwai.yoda.model.AppConfigParams;
import com.kwai.yoda.model.HybridConfigParams;

public interface ConfigUpdateListener {

    void onAppConfigUpdate(AppConfigParams params);

    void onHybridConfigUpdate(HybridConfigParams params);
}
