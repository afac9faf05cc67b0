// Stand-in for the OpenInstall install-attribution SDK, whose server can't be had here.
package io.openinstall.api;

public class OpError {
    private final String message;

    public OpError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "OpError{message=" + message + "}";
    }
}
