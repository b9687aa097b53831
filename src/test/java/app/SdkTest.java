/*
 * Runs Robolectric tests on the SDK utilities: string encryption keyed by the channel, JSON config
 * parsing, typed preference writes, callback dispatch, logging that depends on the debug flag, and
 * building the device query string. setUp sets the application context and the process-wide
 * AppConfig singleton before each test. One test turns debug on, and setUp turns it back off for
 * the next test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ads.config.AdConfig;
import app.ads.config.RuleConfig;
import app.ads.init.AppConfig;
import app.ads.init.AppContextHolder;
import app.net.DeviceQuery;
import app.observer.Callback;
import app.observer.CallbackRegistry;
import app.observer.Dispatcher;
import app.util.ConfigParser;
import app.util.ExecutorHub;
import app.util.Prefs;
import app.util.SdkLog;
import app.util.StringCrypto;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * The channel is exactly 16 characters long, which the crypto test shows is the key length
     * that encryption accepts.
     */
    public static final String CHANNEL = "0123456789abcdef";

    @Before
    public void setUp() {
        // The context must be set before Prefs, SdkLog or DeviceQuery run, because they read the
        // application and config through these holders.
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        AppConfig.Holder.INSTANCE.setKey("demo-key");
        AppConfig.Holder.INSTANCE.setChannel(CHANNEL);
        AppConfig.Holder.INSTANCE.setDebug(false);
    }

    @Test
    public void stringCryptoRoundTripsWithA16CharacterChannelOnly() {
        String cipher = StringCrypto.encryptString("&os=android&slot_id=home", CHANNEL);
        assertEquals("&os=android&slot_id=home", StringCrypto.decryptString(cipher, CHANNEL));
        // With the 9-character key "short-key", both encrypt and decrypt return null instead of
        // throwing, so callers must check for null.
        assertNull(StringCrypto.encryptString("text", "short-key"));
        assertNull(StringCrypto.decryptString(cipher, "short-key"));
    }

    @Test
    public void configParserReadsAdAndSlotConfigs() {
        // Provider blocks sit under "conf", snake_case "slot_id" maps to slotId, and the "mopubs"
        // array becomes a list that keeps the JSON order.
        AdConfig ad = ConfigParser.parseAdConfig("{\"conf\":{\"admob\":{\"key\":\"ak\",\"slot_id\":\"as\"},"
                + "\"facebook\":{\"key\":\"fk\",\"secret\":\"fs\"},\"mopub\":{\"slot_id\":\"ms\"},"
                + "\"mopubs\":[{\"key\":\"m1\"},{\"key\":\"m2\"}]},\"hide_close\":0.5}");
        assertEquals("ak", ad.conf.admob.key);
        assertEquals("as", ad.conf.admob.slotId);
        assertEquals("fs", ad.conf.facebook.secret);
        assertEquals("ms", ad.conf.mopub.slotId);
        assertEquals(2, ad.conf.mopubs.size());
        assertEquals("m2", ad.conf.mopubs.get(1).key);
        assertEquals(0.5f, ad.hideClose, 0f);

        // The second rule gives only slot_id, which shows that the other numeric fields are
        // optional when parsing.
        List<RuleConfig> rules = ConfigParser.parseSlotConfigs("[{\"slot_id\":\"a\",\"slot_type\":1,\"counter\":2,"
                + "\"delay\":3,\"cap\":4,\"interval\":5},{\"slot_id\":\"b\"}]");
        assertEquals(2, rules.size());
        RuleConfig rule = rules.get(0);
        assertEquals("a", rule.slotId);
        assertEquals(1, rule.slotType);
        assertEquals(2, rule.counter);
        assertEquals(3, rule.delay);
        assertEquals(4, rule.cap);
        assertEquals(5, rule.interval);
        assertEquals("b", rules.get(1).slotId);

        // A JSON literal null still gives a non-null AdConfig, with null conf and zero hideClose,
        // and an empty string gives an empty rule list.
        AdConfig empty = ConfigParser.parseAdConfig("null");
        assertNull(empty.conf);
        assertEquals(0f, empty.hideClose, 0f);
        assertTrue(ConfigParser.parseSlotConfigs("").isEmpty());
    }

    @Test
    public void prefsPutAllKeepsEveryEntry() {
        // Each of the five types is read back with its matching typed getter, so putAll must store
        // each value as its own type. SharedPreferences throws ClassCastException when, for
        // example, a long is read with getInt.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("i", 7);
        values.put("l", 8L);
        values.put("f", 1.5f);
        values.put("b", true);
        values.put("s", "text");
        Prefs.putAll(values);
        assertEquals(7, Prefs.prefs.getInt("i", 0));
        assertEquals(8L, Prefs.prefs.getLong("l", 0));
        assertEquals(1.5f, Prefs.prefs.getFloat("f", 0), 0f);
        assertTrue(Prefs.prefs.getBoolean("b", false));
        assertEquals("text", Prefs.prefs.getString("s", null));
    }

    @Test
    public void callbackRegistryDispatchesToAddedCallbacksOnly() {
        List<String> kept = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        Callback keptCallback = kept::add;
        Callback removedCallback = removed::add;
        // The registry is a shared singleton, so keptCallback is removed again afterwards to stop
        // it from receiving dispatches in later tests.
        CallbackRegistry registry = CallbackRegistry.InstanceHolder.instance;
        registry.addCallback(keptCallback);
        registry.addCallback(removedCallback);
        registry.removeCallback(removedCallback);
        // Calling dispatch through the Dispatcher type shows that the registry itself delivers
        // events to its callbacks.
        Dispatcher dispatcher = registry;
        dispatcher.dispatch("loaded");
        registry.removeCallback(keptCallback);
        // Exactly one entry means the event was delivered once, and the empty removed list means
        // removal took effect before the dispatch.
        assertEquals(1, kept.size());
        assertEquals("loaded", kept.get(0));
        assertTrue(removed.isEmpty());
    }

    @Test
    public void sdkLogWritesOnlyInDebug() {
        // Debug is false from setUp, so nothing may appear under the "AdSDK" tag.
        SdkLog.info("quiet");
        assertTrue(ShadowLog.getLogsForTag("AdSDK").isEmpty());
        // Turning debug on affects the very next call, so SdkLog reads the flag each time it logs.
        AppConfig.Holder.INSTANCE.setDebug(true);
        SdkLog.error("loud");
        assertEquals(1, ShadowLog.getLogsForTag("AdSDK").size());
        assertEquals("loud", ShadowLog.getLogsForTag("AdSDK").get(0).msg);
    }

    @Test
    public void deviceQueryGivesDevicePairsThenCallerParams() throws Exception {
        // The caller parameters come after all the device pairs, which is why the slot pair is
        // checked with endsWith.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("slot_id", "home_banner");
        String query = DeviceQuery.buildQuery(params);
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        assertTrue(query, query.contains("&os=android&osv="));
        assertTrue(query, query.contains("&pn=" + packageName));
        // The advid value must equal the ID that AdvertisingIdClient returns in this test
        // environment.
        assertTrue(query, query.contains("&advid=" + AdvertisingIdClient.getAdvertisingIdInfo(null).getId()));
        assertTrue(query, query.contains("&sw=" + RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels));
        assertTrue(query, query.contains("&sh="));
        // These three pairs appear together, in this order, each with the value 0.
        assertTrue(query, query.contains("&almt=0&test=0&upd=0"));
        assertTrue(query, query.endsWith("&slot_id=home_banner"));
        assertTrue(query, query.contains("&wvua="));

        // the tasks build it on a pool thread: the WebView's user agent is read on the main thread first
        FutureTask<String> pooled = new FutureTask<>(() -> DeviceQuery.buildQuery(params));
        ExecutorHub.ExecutorHolder.instance.getPoolExecutor().execute(pooled);
        // The pool task cannot finish until the main looper runs its queued work. Idling the
        // paused Robolectric looper in a loop lets it finish, and without the idle this loop would
        // never end.
        while (!pooled.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A query built off the main thread must still contain the user agent and still end with
        // the caller parameters.
        assertTrue(pooled.get(), pooled.get().contains("&wvua=") && pooled.get().endsWith("&slot_id=home_banner"));
    }
}
