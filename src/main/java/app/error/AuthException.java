/*
 * Checked exception for a failed Firebase Auth operation. Besides the message, it keeps a numeric
 * code, the account email, the sign-in provider id and the AuthCredential involved, all set once
 * in the constructor and read through getters.
 */
package app.error;

import com.google.firebase.auth.AuthCredential;

/**
 * Firebase Auth 异常。
 */
public class AuthException extends Exception {

    private final int code;
    private final String email;
    private final String providerId;
    private final AuthCredential credential;

    /**
     * 构造函数。
     * @param code 错误编号。
     * @param message 错误信息。
     * @param email 登录账号。
     * @param providerId 登录方式。
     * @param credential 证书。
     */
    public AuthException(int code,
                         String message,
                         String email,
                         String providerId,
                         AuthCredential credential) {
        super(message);
        this.code = code;
        this.email = email;
        this.providerId = providerId;
        this.credential = credential;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Final, so subclasses cannot change how the code is reported.
     */
    public final int getCode() {
        return code;
    }

    public String getProviderId() {
        return providerId;
    }

    public AuthCredential getCredential() {
        return credential;
    }
}
