// Part of the stand-in for the app's backend server (stubs/server): a result-false answer.
package stubserver;

public class ApiError extends RuntimeException {
    public final int code;

    public ApiError(String message) {
        this(-1, message);
    }

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
