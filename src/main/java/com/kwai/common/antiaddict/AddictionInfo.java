/*
 * The anti-addiction state of the signed-in user: whether the user is an adult and the minutes of
 * play left today (-1 for no limit).
 */
package com.kwai.common.antiaddict;

public class AddictionInfo {

    private final boolean adult;
    private final int leftMinutes;

    public AddictionInfo(boolean adult, int leftMinutes) {
        this.adult = adult;
        this.leftMinutes = leftMinutes;
    }

    public boolean isAdult() {
        return adult;
    }

    public int getLeftMinutes() {
        return leftMinutes;
    }
}
