/*
 * Stand-in for the KTplay community SDK's user (com.ktplay.open.KTUser): the profile fields the
 * community wrapper copies. A KTplay user starts with the nickname "KT" + userId; a nickname other
 * than that one was changed by the user.
 */
package com.ktplay.open;

public class KTUser {
    public String userId;
    public String city;
    public String gameUserId;
    public String nickname;
    public int gender;
    public String headerUrl;
    public int vipLevel;

    public boolean isNicknameChanged() {
        return nickname != null && !nickname.equals("KT" + userId);
    }
}
