// Part of the stand-in for the app's backend server (stubs/server): a result-false answer.
package stubserver;

public class ApiError extends RuntimeException {
    public final int code;
    /** The envelope's tip (e.g. the advisor for a disabled account), or null. */
    public final Object tip;

    public ApiError(String message) {
        this(-1, message);
    }

    public ApiError(int code, String message) {
        this(code, message, null);
    }

    public ApiError(int code, String message, Object tip) {
        super(message);
        this.code = code;
        this.tip = tip;
    }
}
