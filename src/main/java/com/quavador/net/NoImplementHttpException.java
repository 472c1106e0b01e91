/*
 * An IOException with the four usual constructors, each passing message and cause straight to
 * IOException, so it can reach Callback.onFailure.
 */
package com.quavador.net;

import java.io.IOException;

public class NoImplementHttpException extends IOException {

    public NoImplementHttpException() {
        super();
    }

    public NoImplementHttpException(String s) {
        super(s);
    }

    public NoImplementHttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoImplementHttpException(Throwable cause) {
        super(cause);
    }
}
