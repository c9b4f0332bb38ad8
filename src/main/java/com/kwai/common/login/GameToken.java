/*
 * The sign-in server's game token: game id and token, and, for an account whose deletion was
 * submitted, the days left before it is deleted.
 */
package com.kwai.common.login;

public class GameToken {

    private String gameId;
    private String gameToken;
    private boolean submitDelete;
    private long deleteLastTime;

    public GameToken(String gameId, String gameToken, boolean submitDelete, long deleteLastTime) {
        this.gameId = gameId;
        this.gameToken = gameToken;
        this.submitDelete = submitDelete;
        this.deleteLastTime = deleteLastTime;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameToken() {
        return gameToken;
    }

    public boolean isSubmitDelete() {
        return submitDelete;
    }

    /** Days left before a submitted deletion is carried out. */
    public long getDeleteLastTime() {
        return deleteLastTime;
    }
}
