/*
 * Account kinds of the SDK; Login lists the ways a game can ask the user to sign in.
 */
package com.kwai.common.user;

public class UserType {

    public enum Login {
        /** The channel's own login (the maker's account on the default channel). */
        CHANNEL("channel"),
        PHONE("phone"),
        VISITOR("visitor"),
        STAND_ALONE("stand_alone"),
        QQ("qq"),
        WEIXIN("weixin"),
        QRCODE("qrcode");

        private final String value;

        Login(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
