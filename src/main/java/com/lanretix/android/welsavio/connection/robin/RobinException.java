/*
 * Failure type for Robin requests. Each constructor fills one kind of detail: a bare Error kind,
 * an API Errors body tagged Api, or an HTTP status code and message tagged Server. The other
 * detail fields stay null.
 */
package com.lanretix.android.welsavio.connection.robin;

import okhttp3.Response;

public class RobinException extends Exception {
    enum Error {
        Network,
        Server,
        Parse,
        Api,
        Cancel;
    }

    /**
     * Holds the HTTP status code and reason phrase of a response that was not successful.
     */
    public static class ServerError {
        final int code;
        final String message;

        ServerError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString() {
            return "ServerError{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }
    private final Error error;
    private final Errors errors;
    private final ServerError serverError;

    public RobinException(Error error) {
        this.error = error;
        this.errors = null;
        this.serverError = null;
    }

    public RobinException(Errors errors) {
        this.error = Error.Api;
        this.errors = errors;
        this.serverError = null;
    }

    /**
     * Reads the code and message from the response, so response must not be null.
     */
    public RobinException(Response response) {
        this.error = Error.Server;
        this.errors = null;
        this.serverError = new ServerError(response.code(), response.message());
    }

    public Error getError() {
        return error;
    }

    public Errors getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "RobinException{" +
                "error=" + error +
                ", errors=" + errors +
                '}';
    }
}
