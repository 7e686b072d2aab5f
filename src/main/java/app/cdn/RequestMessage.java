package app.cdn;

import java.io.IOException;

/**
 * One reported CDN error: the exception (null for an HTTP error), the status code (-1 for a
 * network error) and the URL.
 */
class RequestMessage {
    final IOException exception;
    final int code;
    final String text;

    RequestMessage(IOException exception, int code, String text) {
        this.exception = exception;
        this.code = code;
        this.text = text;
    }
}
