// Stand-in for the OpenInstall install-attribution SDK, whose server can't be had here: the install
// parameters come from the link that opened the app (query parameters channelCode and bindData).
package io.openinstall.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class OpenInstall {
    private static final OpenInstall instance = new OpenInstall();

    private Context context;
    private String channelCode = "";
    private String bindData = "";

    public static OpenInstall getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance.context = context.getApplicationContext();
    }

    public void start(Activity activity) {
        Uri link = activity.getIntent().getData();
        if (link != null && link.isHierarchical()) {
            channelCode = valueOf(link.getQueryParameter("channelCode"));
            bindData = valueOf(link.getQueryParameter("bindData"));
        }
    }

    /** Answers on the main thread, as the SDK does; the timeout has nothing to wait for here. */
    public void getInstallParam(int timeoutSeconds, final ResultCallBack<OpData> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null) {
                callback.onError(new OpError("OpenInstall.initialize was not called"));
            } else {
                callback.onResult(new OpData(channelCode, bindData));
            }
        });
    }

    private static String valueOf(String parameter) {
        return parameter == null ? "" : parameter;
    }
}
