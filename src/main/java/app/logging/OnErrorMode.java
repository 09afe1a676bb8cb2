/*
 * The two choices a Logger policy can return: discard or recover on errors.
 */
package app.logging;

public enum OnErrorMode {
    OnErrorDiscard,
    OnErrorRecover,
}
