/*
 * Stand-in for the SDK server's phone login (test host allin-api-test.example): sending an SMS
 * code (the "SMS" is printed, and kept for the number), and logging in with number and code or
 * with an operator's one-tap token, which answers an authorization code of the maker's account
 * for the requested scope (exchanged for a live token like the maker's app's).
 */
package com.ixnevio.standin;

import com.operator.onetap.OperatorOneTap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class BridgeRoutes implements StandInServer.Route {

    public static final String HOST = "allin-api-test.example";
    /** The last code texted to each number. */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    /** The phone number of the maker's account each authorization code was given for. */
    static final Map<String, String> PHONES = new ConcurrentHashMap<>();

    @Override
    public StandInServer.Reply handle(StandInServer.Request r) throws Exception {
        if (!HOST.equals(r.host)) {
            return null;
        }
        switch (r.path) {
            case "/rest/allin/phone/sms/send":
                return sendSms(value(r, "phone"));
            case "/rest/allin/phone/login":
                return login(r);
            default:
                return null;
        }
    }

    private static String value(StandInServer.Request r, String name) {
        String v = r.param(name);
        return v == null ? "" : v;
    }

    private static StandInServer.Reply reply(int result, String key, String value) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("result", result).put(key, value).toString());
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private StandInServer.Reply sendSms(String phone) throws Exception {
        if (!isPhone(phone)) {
            return reply(-1001, "error_msg", "invalid phone number");
        }
        String code = String.format("%06d", Math.abs((phone + System.nanoTime()).hashCode()) % 1000000);
        SMS_CODES.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return reply(1, "phone", phone);
    }

    private StandInServer.Reply login(StandInServer.Request r) throws Exception {
        String phone = value(r, "phone");
        if (r.param("operator_token") != null) {
            phone = OperatorOneTap.verify(value(r, "operator_token"));
            if (phone == null) {
                return reply(100110010, "error_msg", "operator token invalid");
            }
        } else if (!isPhone(phone) || !value(r, "sms_code").equals(SMS_CODES.get(phone))) {
            return reply(100110011, "error_msg", "sms code wrong");
        } else {
            SMS_CODES.remove(phone);
        }
        String code = "ph" + CoreRoutes.hash(value(r, "app_id") + "/" + phone + "/" + value(r, "scope")).substring(0, 16);
        PHONES.put(code, phone);
        return reply(1, "code", code);
    }
}
