/*
 * Sorts the server's error codes by what they leave to retry. A fatal code means this client may
 * not stay (the token is refused); a terminal code means the live itself is over for this viewer
 * (ended, stopped by an admin, kicked out). After either, reconnecting is pointless.
 */
package com.velbeno.livestream.longconnection.util;

public final class ErrorCodeChecker {
    private ErrorCodeChecker() {
    }

    public static boolean isFatalCode(int code) {
        return code == 60;
    }

    public static boolean isTerminalCode(int code) {
        switch (code) {
            case 601:
            case 602:
            case 603:
            case 606:
            case 607:
                return true;
            default:
                return false;
        }
    }
}
