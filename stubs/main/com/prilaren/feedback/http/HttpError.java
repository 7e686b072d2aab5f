// Stand-in for the feedback SDK's HTTP error holder: the status code (-1 when no response came) and a message.
package com.prilaren.feedback.http;

public class HttpError {
    public final int code;
    public final String message;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
