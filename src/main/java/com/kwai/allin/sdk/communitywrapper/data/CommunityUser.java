/*
 * A game community's user as the SDK hands it to the game.
 */
package com.kwai.allin.sdk.communitywrapper.data;

public class CommunityUser {
    public String communityUid;
    public String userCity;
    public String gameUid;
    public String nickname;
    public int userGender;
    public String userAvatar;
    public int vipLevel;
    public boolean isNicknameChanged;
}
