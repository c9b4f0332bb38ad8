/*
 * An error the server sent on the long connection (SCError): its code, sub-code and message.
 */
package com.velbeno.livestream.longconnection.exception;

public class ServerException extends Exception {
    public final int errorCode;
    public final int subCode;
    public final String errorMessage;

    public ServerException(int errorCode, int subCode, String errorMessage) {
        super("server error " + errorCode + "/" + subCode + ": " + errorMessage);
        this.errorCode = errorCode;
        this.subCode = subCode;
        this.errorMessage = errorMessage;
    }
}
