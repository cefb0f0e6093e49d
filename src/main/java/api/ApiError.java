/*
 * Pairs an integer result code with a message; isSuccess and isFailure depend on the code alone,
 * so any nonzero code, positive or negative, counts as a failure.
 */
package api;

/**
 * A result code with its message; code 0 means success.
 */
public class ApiError {
    private final int response;
    private final String message;

    public ApiError(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
