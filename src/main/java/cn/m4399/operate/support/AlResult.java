/*
 * Immutable outcome of an operation: an integer code, a success flag, a message and optional typed
 * data.
 */
package cn.m4399.operate.support;

/**
 * The result of an operation: a code, whether it succeeded, a message and its data.
 */
public class AlResult<T> {
    public static final int OK = 0;
    public static final int BAD = 1;

    private final int code;
    private final boolean success;
    private final String message;
    private final T data;

    /**
     * Unless given explicitly, success is derived from the code: only OK (0) counts as success, so
     * new AlResult<>(BAD) reports false with an empty message and null data.
     */
    public AlResult(int code) {
        this(code, code == OK, "", null);
    }

    public AlResult(int code, T data) {
        this(code, code == OK, "", data);
    }

    public AlResult(int code, String message) {
        this(code, code == OK, message, null);
    }

    /**
     * The one public way to let success disagree with the code, for example a non-zero code that
     * still counts as success.
     */
    public AlResult(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    private AlResult(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean success() {
        return success;
    }

    public T data() {
        return data;
    }

    @Override
    public String toString() {
        // Data is left out of the text.
        return "AlResult{code=" + code + ", success=" + success + ", message='" + message + "'}";
    }
}
