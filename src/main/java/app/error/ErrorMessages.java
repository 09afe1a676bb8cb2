package app.error;

/** The message of an error number. */
public class ErrorMessages {

    public static String toMessage(int code) {
        return "Error " + code;
    }
}
