/*
 * Holds the numeric result codes that the rest of the SDK compares server and HTTP responses
 * against, and chooses the endpoint for login, account logoff and real-name certification. The
 * login, logoff and certification getters read CommonConfigManager.isTestEnv() on every call
 * rather than storing the result, so they follow whatever environment flag is current. The OAuth
 * and phone quick-login getters ignore that flag.
 */
package com.kwai.opensdk.allin;

import com.kwai.common.internal.config.CommonConfigManager;

/**
 * Has only static members, so there is no instance state to set up before use.
 */
public class CommonConstant {

    /**
     * 成功
     */
    public static final int SUCCESS = 1;

    /**
     * 服务器内部错误
     */
    public static final int CODE_SERVER_INNER_ERROR = 100200500;
    /**
     * 用户已被封禁
     */
    public static final int USER_BANNED = 100201116;

    /**
     * 快游戏账号不存在
     */
    public static final int GAME_CLOUD_USER_NOT_EXISTS = 201113;

    /**
     * 快游戏账号密码错误
     */
    public static final int GAME_CLOUD_USER_PASSWORD_NOT_CORRECT = 201114;
    /**
     * token已存在
     */
    public static final int CODE_MULTI_USER_TOKEN = 100110031;
    /**
     * HTTP代码：未知错误
     */
    public static final int CODE_HTTP_SERVER_ERROR = 0;

    /**
     * HTTP代码：网络无连接
     */
    public static final int CODE_HTTP_ERROR_NO_NETWORK = -1000;

    /**
     * HTTP代码：请求参数错误
     */
    public static final int CODE_HTTP_ERROR_PARAMETER_ERROR = -1001;

    /**
     * HTTP代码：网络连接异常
     */
    public static final int CODE_HTTP_NETWORK_TIMEOUT = -10002;

    /**
     * 用户取消授权
     */
    public static final int CODE_BIND_CANCEL_NO_TOKEN = -1003;

    /**
     * Like its neighbours -1003 and -1005, this is a negative client-side code, distinct from the
     * large positive server codes above.
     */
    public static final int CODE_BIND_CANCEL_TOKEN_EXPIRED = -1004;
    /**
     * token不存在
     */
    public static final int CODE_TOKEN_NOT_EXISTENT = -1005;

    /**
     * 查询登陆状态失败，未登陆和被踢等状态
     */
    public static final int CERTIFICATION_FAILD_NOT_LOGIN = -100;
    /**
     * 查询登陆状态失败，用户取消登陆
     */
    public static final int CERTIFICATION_FAILD_USER_CANCEL = -101;
    /**
     * 查询登陆状态失败，网络错误
     */
    public static final int CERTIFICATION_FAILD_NETWORK_ERROR = -102;
    /**
     * 游客模式不支持实名认证
     */
    public static final int CERTIFICATION_FAILD_TOURIST_LOGIN_NOT_SUPPORT = -103;

    /**
     * Login, logoff and certification addresses come in online and test pairs chosen by the
     * environment flag; OAuth has only an online value.
     */
    private static final String KWAI_LOGIN_API_HOST_ONLINE = "https://login-api.example";//线上登陆地址
    private static final String KWAI_LOGIN_API_HOST_TEST = "https://login-api-test.example";//测试地址
    private static final String KWAI_PHONE_QUICK_LOGIN_HOST_ONLINE = "https://quick-login.example";//线上一键登陆地址
    private static final String KWAI_PHONE_QUICK_LOGIN_HOST_TEST = "http://quick-login-test.example";//测试一键登陆地址
    private static final String KWAI_OAUTH_API_HOST_ONLINE = "https://oauth.example"; //线上授权获取的地址
    /**
     * Unlike the hosts above, the logoff and certification values are complete page addresses that
     * include a path.
     */
    private static String LOGOFF_ACCOUNT_URL_ONLINE = "https://account.example/game-logout/index"; //帐号注销线上地址
    private static String LOGOFF_ACCOUNT_URL_TEST = "https://account-test.example/game-logout/index"; //帐号注销测试地址
    private static String USER_CERTIFICATION_URL_ONLINE = "https://account.example/realName/identification"; //实名认证线上地址
    private static String USER_CERTIFICATION_URL_TEST = "https://account-test.example/realName/identification"; //实名认证测试机地址

    public static String getLoginHost() {
        // Evaluated on each call, so changing the environment flag changes the very next host
        // returned.
        if (CommonConfigManager.isTestEnv()) {
            return KWAI_LOGIN_API_HOST_TEST;
        }
        return KWAI_LOGIN_API_HOST_ONLINE;
    }

    public static String getLogoffAccountHost() {
        if (CommonConfigManager.isTestEnv()) {
            return LOGOFF_ACCOUNT_URL_TEST;
        }
        return LOGOFF_ACCOUNT_URL_ONLINE;
    }

    public static String getUserCertificationUrl() {
        if (CommonConfigManager.isTestEnv()) {
            return USER_CERTIFICATION_URL_TEST;
        }
        return USER_CERTIFICATION_URL_ONLINE;
    }

    /**
     * Returns the online address even when isTestEnv() is true.
     */
    public static String getOAuth2OnlineHost() {
        return KWAI_OAUTH_API_HOST_ONLINE;
    }

    /**
     * Returns the online quick-login host in both test and online environments.
     */
    public static String getPhoneQuickLoginHost() {
        return KWAI_PHONE_QUICK_LOGIN_HOST_ONLINE;
    }
}
