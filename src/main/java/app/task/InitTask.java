/*
 * Fetches the init configuration. start() records whether the caller is on the main thread and
 * runs the task on the shared pool. work() posts the key and an encrypted device query, and
 * HttpRequest calls back into onSuccess or onError. A good reply has its "w" and "d" fields saved
 * to Prefs, and the listener receives "d"; every failure path goes through notifyFailure. For both
 * outcomes, the mainThread flag decides whether the listener is reached through the main executor
 * or called on the thread reporting the result.
 */
package app.task;

import android.os.Looper;
import android.text.TextUtils;

import app.ads.init.AppConfig;
import app.net.DeviceQuery;
import app.net.HttpRequest;
import app.util.ExecutorHub;
import app.util.Prefs;
import app.util.StringCrypto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InitTask extends BaseTask implements HttpRequest.Callback {
    /**
     * Set by start(); true means results are posted to the main looper rather than delivered on
     * the callback thread.
     */
    public boolean mainThread;
    public InitListener listener;

    public interface InitListener {
        void onFailure(String message);
        void onSuccess(String data);
    }

    private void notifyFailure(String message) {
        if (this.mainThread) {
            ExecutorHub.ExecutorHolder.instance.getMainExecutor().execute(new InitFailureNotifier(this, message));
        } else {
            // callback on working thread
            this.listener.onFailure(message);
        }
    }

    @Override // override HttpRequest.callback
    public void onSuccess(String response) {
        // An empty body and the literal text "null" both count as no data; anything else is parsed
        // as JSON.
        if (TextUtils.isEmpty(response) || response.equals("null")) {
            notifyFailure("data is null");
        } else {
            parseResponse(response);
        }
    }

    @Override // override HttpRequest.callback
    public void onError(Throwable e) {
        notifyFailure(e.toString());
    }

    @Override // override BaseTask
    public void onFailure(Throwable e) {
        notifyFailure(e.toString());
    }

    @Override // override BaseTask
    public void onFinish() {
        // has no op
    }

    public void start() {
        this.mainThread = Looper.myLooper() == Looper.getMainLooper();
        ExecutorHub.ExecutorHolder.instance.getPoolExecutor().execute(this);
    }

    @Override // override BaseTask
    public void work() {
        // The class-wide lock serializes this block across all InitTask instances, not just this
        // one.
        synchronized (InitTask.class) {
            Map<String, Object> params = new HashMap<>();

            String apiKey = AppConfig.Holder.INSTANCE.getKey();
            params.put("a", apiKey);

            String param = DeviceQuery.buildQuery(null);
            String channel = AppConfig.Holder.INSTANCE.getChannel();
            // "e" carries the device query encrypted with the channel as key; see StringCrypto for
            // the format.
            params.put("e", StringCrypto.encryptString(param, channel));

            HttpRequest request = new HttpRequest("https://conf.adserver.example/um/v2/init", HttpRequest.Method.POST);
            request.setParams(params);
            request.setCallback(this);
            request.start(this.mainThread);
        }
    }

    public InitTask(InitListener initListener) {
        this.listener = initListener;
    }

    private void parseResponse(String data) {
        try {
            JSONObject response = new JSONObject(data);
            // optInt returns 0 when "c" is absent, so a reply without "c" is treated as success;
            // optString gives "" for a missing "m".
            if (response.optInt("c") != 0) {
                notifyFailure(response.optString("m"));
                return;
            }

            Prefs.putInt("strategy_interval_second", response.optInt("w"));

            String response_d = response.optString("d");
            Prefs.putString("strategy_data", response_d);

            if (this.mainThread) {
                ExecutorHub.ExecutorHolder.instance.getMainExecutor().execute(new InitSuccessNotifier(this, response_d));
            } else {
                // callback on working thread; a listener that throws is only logged, so onFailure never follows
                try {
                    this.listener.onSuccess(response_d);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(e.toString());
        }
    }

    public static InitListener getListener(InitTask initTask) {
        return initTask.listener;
    }
}
