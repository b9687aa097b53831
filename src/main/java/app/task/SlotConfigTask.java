/*
 * Fetches the rule configuration for one slot along the same start, work and callback path as the
 * init task. start() records whether the caller is on the main thread and runs the task on the
 * shared pool. work() sends the slot id inside an encrypted device query as GET parameters. On a
 * good reply the "d" field is decrypted with the channel and the slot's "w" interval goes to
 * AdPreloadCache. The listener then receives the plain text, either on the main looper or on the
 * callback thread, depending on mainThread.
 */
package app.task;

import android.os.Looper;
import android.text.TextUtils;

import app.ad.preload.AdPreloadCache;
import app.ads.init.AppConfig;
import app.net.DeviceQuery;
import app.net.HttpRequest;
import app.util.ExecutorHub;
import app.util.StringCrypto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SlotConfigTask extends BaseTask implements HttpRequest.Callback {
    public String slotId;
    public boolean mainThread;
    public SlotListener listener;

    public interface SlotListener {
        void onSuccess(String data);
        void onFailure(String message);
    }

    public SlotConfigTask(String slotId, SlotListener slotListener) {
        this.slotId = slotId;
        this.listener = slotListener;
    }

    private void notifyFailure(String message) {
        if (this.mainThread) {
            ExecutorHub.ExecutorHolder.instance.getMainExecutor().execute(new SlotFailureNotifier(this, message));
        } else {
            // callback on working thread
            this.listener.onFailure(message);
        }
    }

    @Override // override HttpRequest.callback
    public void onSuccess(String response) {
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
        // Class-wide lock: only one SlotConfigTask at a time builds and starts its request.
        synchronized (SlotConfigTask.class) {
            Map<String, Object> params = new HashMap<>();
            params.put("slot_id", this.slotId);

            String apiKey = AppConfig.Holder.INSTANCE.getKey();
            // Unlike the init task, the slot id travels inside the encrypted query rather than as
            // its own parameter.
            String param = DeviceQuery.buildQuery(params);
            String channel = AppConfig.Holder.INSTANCE.getChannel();
            // The encrypted text is URL-safe Base64, so it uses - and _ instead of + and / in the
            // query string.
            String url = "https://conf.adserver.example/um/v1/slot" + "?a=" + apiKey + "&e=" + StringCrypto.encryptString(param, channel);

            HttpRequest request = new HttpRequest(url, HttpRequest.Method.GET);
            request.setCallback(this);
            request.start(this.mainThread);
        }
    }

    private void parseResponse(String data) {
        try {
            JSONObject response = new JSONObject(data);
            if (response.optInt("c") != 0) {
                notifyFailure(response.optString("m"));
                return;
            }

            String channel = AppConfig.Holder.INSTANCE.getChannel();
            // decryptString returns null when decoding or decryption throws, so the listener can
            // receive null as success data.
            String response_d = StringCrypto.decryptString(response.optString("d"), channel);
            // The interval is stored before the listener is told, and only when "c" is 0 or
            // missing.
            AdPreloadCache.InstanceHolder.INSTANCE.setInterval(this.slotId, response.optInt("w"));
            if (this.mainThread) {
                ExecutorHub.ExecutorHolder.instance.getMainExecutor().execute(new SlotSuccessNotifier(this, response_d));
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

    public static SlotListener getListener(SlotConfigTask slotConfigTask) {
        return slotConfigTask.listener;
    }
}
