// Stand-in for the OpenInstall install-attribution SDK, whose server can't be had here.
package io.openinstall.api;

public interface ResultCallBack<T> {
    void onResult(T result);

    void onError(OpError error);
}
