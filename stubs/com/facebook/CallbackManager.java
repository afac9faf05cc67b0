// Stand-in for Facebook's share SDK, a sign-in social service that is not rebuilt here: it hands the
// result that Android gives the activity to the callback that a dialog registered under its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    /** Returns whether a callback was registered under requestCode. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    class Registry implements CallbackManager {
        private final Map<Integer, FacebookCallback<Sharer.Result>> callbacks = new HashMap<>();

        public void register(int requestCode, FacebookCallback<Sharer.Result> callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<Sharer.Result> callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Share failed with result code " + resultCode));
            }
            return true;
        }
    }
}
