/*
 * The game's account callbacks: login, logout, account switch, (un)binding, real-name
 * certification, account deletion and errors.
 */
package com.kwai.common.user;

import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;

public interface AllInUserListener {

    void onSuccess(AccountModel accountModel);

    void onLogout();

    void onSwitchAccount(AccountModel accountModel);

    void onBindResult(int code, BindResult bindResult);

    void onUnBindResult(int code, BindResult bindResult);

    /** @deprecated query results arrive through AllInServer.onQueryResult's listeners. */
    @Deprecated
    void onQueryResult(String result);

    void onCertificationCompletion(int code, String msg);

    void onError(int code, String msg);

    void onLogoffAccount();
}
