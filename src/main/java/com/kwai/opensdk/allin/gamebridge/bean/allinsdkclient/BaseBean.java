/*
 * The part of a bridge request that names its handler: router and function (Gson-read).
 */
package com.kwai.opensdk.allin.gamebridge.bean.allinsdkclient;

public class BaseBean {

    private String function;
    private String router;

    public String getFunction() {
        return function;
    }

    public String getRouter() {
        return router;
    }
}
