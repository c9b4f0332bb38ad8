/*
 * The sign-in server's answer: result code (1 = success), error message and, on success, the game
 * token and whether the account is new.
 */
package com.kwai.common.login;

public class GameLoginResponse {

    private int resultCode;
    private String errorMsg;
    private GameToken gameToken;
    private boolean newUser;

    public GameLoginResponse(int resultCode, String errorMsg, GameToken gameToken, boolean newUser) {
        this.resultCode = resultCode;
        this.errorMsg = errorMsg;
        this.gameToken = gameToken;
        this.newUser = newUser;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public GameToken getGameToken() {
        return gameToken;
    }

    public boolean isNewUser() {
        return newUser;
    }
}
