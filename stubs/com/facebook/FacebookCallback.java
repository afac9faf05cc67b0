// Stand-in for Facebook's share SDK, a sign-in social service that is not rebuilt here.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
