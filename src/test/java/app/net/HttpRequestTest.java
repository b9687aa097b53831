/*
 * Tests HttpRequest against a JDK HttpServer on a loopback port picked by the system: GET with
 * query parameters and delivery on the main looper, a POST form answered on a pool thread, writing
 * the response into a file, a 404 reported as an error, and a URL that does not parse. The echo
 * handler's output shows exactly what was sent and how the response text is reassembled. Result
 * records what the callback receives, and its latch lets pool-thread tests wait.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    public HttpServer server;
    public String url;
    public Map<String, Object> params = new LinkedHashMap<>();

    // what the callback gets, and on which thread
    public static class Result implements HttpRequest.Callback {
        /**
         * Counted down by either callback, so await returns after the first answer of either kind.
         */
        public final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the callback's thread and read on the test thread, hence volatile.
         */
        public volatile String body;
        public volatile Throwable error;
        public volatile Thread thread;

        public void onSuccess(String result) {
            body = result;
            thread = Thread.currentThread();
            done.countDown();
        }

        public void onError(Throwable e) {
            error = e;
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        // /echo answers with the method, the query and the body, each on a line of its own
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            // The \r\n after the method and \n after the query let the tests see how line breaks
            // are treated; getRawQuery is null without a query, which prints as "null".
            String text = exchange.getRequestMethod() + "\r\n" + exchange.getRequestURI().getRawQuery() + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort();
        params.put("a", "1");
        // The space in "x y" checks that values are encoded as %20, not +.
        params.put("b", "x y");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getDeliversThroughTheMainLooper() {
        Result result = new Result();
        new HttpRequest(url + "/echo", HttpRequest.Method.GET).setParams(params).setCallback(result).start(true);
        // start(true) posts the callback to the main looper, so nothing arrives until the looper
        // is idled.
        assertNull(result.body);
        shadowOf(Looper.getMainLooper()).idle();
        // The echo "GET\r\na=1&b=x%20y\n" with its line breaks dropped and an empty body gives
        // this string, showing GET parameters go into the query.
        assertEquals("GETa=1&b=x%20y", result.body);
        assertEquals(Looper.getMainLooper().getThread(), result.thread);

        // The URL already has a query and no parameters are set; the same Result is reused and its
        // body overwritten.
        HttpRequest lines = new HttpRequest(url + "/echo?q=1", HttpRequest.Method.GET).setCallback(result);
        lines.keepLineBreaks = true;
        lines.start(true);
        shadowOf(Looper.getMainLooper()).idle();
        // With keepLineBreaks each line read comes back followed by \n, so "GET\r\nq=1\n" becomes
        // "GET\nq=1\n".
        assertEquals("GET\nq=1\n", result.body);
    }

    @Test
    public void postSendsTheFormAndAnswersOnThePoolThread() throws Exception {
        Result result = new Result();
        new HttpRequest(url + "/echo", HttpRequest.Method.POST).setParams(params).setCallback(result).start(false);
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        // "POST", the null query and the form body run together, showing POST parameters travel in
        // the body with the same encoding.
        assertEquals("POSTnulla=1&b=x%20y", result.body);
        // start(false) calls back on the thread that did the request rather than the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), result.thread);
    }

    @Test
    public void fileTakesTheBodyAndNotFoundIsAnError() throws Exception {
        Result result = new Result();
        HttpRequest request = new HttpRequest(url + "/echo", HttpRequest.Method.GET).setCallback(result);
        // With file set, the response goes into the file and onSuccess gets its absolute path
        // instead of the text.
        request.file = File.createTempFile("body", ".txt");
        request.start(false);
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals(request.file.getAbsolutePath(), result.body);
        // The file keeps the raw bytes, \r\n included, unlike the text returned through onSuccess.
        assertEquals("GET\r\nnull\n", new String(Files.readAllBytes(request.file.toPath()), StandardCharsets.UTF_8));

        Result missing = new Result();
        new HttpRequest(url + "/missing", HttpRequest.Method.GET).setCallback(missing).start(false);
        assertTrue(missing.done.await(10, TimeUnit.SECONDS));
        // A 404 reaches onError, with a message ending in the status code as sc=404.
        assertTrue(String.valueOf(missing.error), missing.error.getMessage().endsWith("sc=404"));
    }

    @Test
    public void aUrlThatDoesNotParseIsAnErrorAndNoCrash() {
        Result result = new Result();
        // No scheme, so URL parsing fails; the MalformedURLException goes to onError through the
        // main looper instead of being thrown.
        new HttpRequest("conf.adserver.example/um/v2/init", HttpRequest.Method.GET).setCallback(result).start(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(result.error), result.error instanceof MalformedURLException);
    }
}
