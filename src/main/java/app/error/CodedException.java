package app.error;

/**
 * 带有错误编号和对应错误信息的异常类。
 */
public class CodedException extends Exception {
    private final int code;
    /**
     * 构造函数。
     * @param code 错误编号，对应的错误信息根据错误编号在{@link ErrorMessages}中获得。
     */
    public CodedException(int code) {
        // The message is looked up from the code once, when the exception is built.
        this(code, ErrorMessages.toMessage(code));
    }

    /**
     * 构造函数。
     * @param code 错误编号。
     * @param message 错误信息。
     */
    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * 构造函数。
     * @param code 错误编号，对应的错误信息根据错误编号在{@link ErrorMessages}中获得。
     * @param cause 引起该错误的异常对象。
     */
    public CodedException(int code, Throwable cause) {
        this(code, ErrorMessages.toMessage(code), cause);
    }

    /**
     * 构造函数。
     * @param code 错误编号。
     * @param message 错误信息。
     * @param cause 引起该错误的异常对象。
     */
    public CodedException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /**
     * 获取{@link CodedException}对象的错误编号。
     * @return 错误编号。
     */
    final public int getCode() {
        return code;
    }
}
