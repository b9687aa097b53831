/*
 * Runs InitTask and SlotConfigTask against a ConfigServer that starts once on port 443 with data
 * from stubs/adserver/apps.tsv and stops after all tests. Each test starts a task with an Answer
 * listener, then polls the main looper until the listener gets a success or a failure. It then
 * checks the delivered payload and what the task stored in Prefs or AdPreloadCache. setUp restores
 * the key because one test changes it on the shared AppConfig.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.ConfigServer;
import app.ad.preload.AdPreloadCache;
import app.ads.init.AppConfig;
import app.ads.init.AppContextHolder;
import app.util.ConfigParser;
import app.util.Prefs;

import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// InitTask and SlotConfigTask against the stand-in config server, which the hosts file maps to the loopback
@RunWith(RobolectricTestRunner.class)
public class ConfigTasksTest {
    /**
     * The field is static so the class-level start and stop hooks share a single server.
     */
    public static ConfigServer server;

    // what a task's listener gets
    public static class Answer implements InitTask.InitListener, SlotConfigTask.SlotListener {
        public String success;
        public String failure;

        public void onSuccess(String data) {
            success = data;
        }

        public void onFailure(String message) {
            failure = message;
        }

        // idles the main looper until the listener is called
        public Answer await() throws InterruptedException {
            // The loop allows at most 1000 rounds of 10 ms, about ten seconds. If neither callback
            // fires, await still returns, and the null checks then fail instead of the test
            // hanging.
            for (int i = 0; i < 1000 && success == null && failure == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ConfigServer(443, Paths.get("stubs/adserver/apps.tsv"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        AppConfig.Holder.INSTANCE.setKey("demo-key");
        AppConfig.Holder.INSTANCE.setChannel("0123456789abcdef");
    }

    @Test
    public void initDeliversAndSavesTheStrategy() throws Exception {
        Answer answer = new Answer();
        new InitTask(answer).start();
        answer.await();
        assertNull(answer.failure);
        assertEquals("ca-app-pub-demo", ConfigParser.parseAdConfig(answer.success).conf.admob.key);
        // A successful init stores the 3600-second interval and the exact delivered string under
        // strategy_data.
        assertEquals(3600, Prefs.prefs.getInt("strategy_interval_second", 0));
        assertEquals(answer.success, Prefs.prefs.getString("strategy_data", null));
    }

    @Test
    public void initWithAnUnknownKeyFails() throws Exception {
        AppConfig.Holder.INSTANCE.setKey("no-such-key");
        Answer answer = new Answer();
        new InitTask(answer).start();
        // The failure text the listener receives is the server's message for a key it does not
        // know.
        assertEquals("unknown app key", answer.await().failure);
    }

    @Test
    public void slotConfigDeliversTheDecryptedRule() throws Exception {
        Answer answer = new Answer();
        new SlotConfigTask("level_end", answer).start();
        answer.await();
        assertNull(answer.failure);
        // The success payload parses as a single slot rule, and the task also records that slot's
        // 900 interval in the preload cache under its slot ID.
        assertEquals("level_end", ConfigParser.parseSlotConfig(answer.success).slotId);
        assertEquals(Integer.valueOf(900), AdPreloadCache.InstanceHolder.INSTANCE.intervals.get("level_end"));
    }

    @Test
    public void slotConfigForASlotTheAppLacksFails() throws Exception {
        Answer answer = new Answer();
        new SlotConfigTask("no_such_slot", answer).start();
        // When a slot is missing for this app, onFailure gets the server's message instead of
        // onSuccess getting an empty rule.
        assertEquals("unknown slot", answer.await().failure);
    }
}
