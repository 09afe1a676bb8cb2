/*
 * Concrete TextHolder that passes its text straight to the superclass constructor.
 */
package app.base;

import holder.TextHolder;

public class BaseTextHolder extends TextHolder{
    public BaseTextHolder(String text) {
        super(text);
    }
}
