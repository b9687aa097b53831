/*
 * Runs one HTTP request over HttpURLConnection and reports the outcome to a Callback. start either
 * runs the task on the calling thread or hands it to the shared pool executor. work opens the
 * connection, placing params in the URL for GET or in a form-encoded body for POST, and throws for
 * status codes outside 200 to 399. It then either streams the body into file and returns that
 * file's path, or reads the body as UTF-8 text. onFailure passes an error to the callback,
 * onFinish closes the streams and disconnects, and with start(true) both callbacks are posted to
 * the main executor.
 */
package app.net;

import android.net.Uri;

import app.task.BaseTask;
import app.util.ExecutorHub;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * <p>Http请求;<p>无需使用线程池,内部默认使用线程池执行
 */
public class HttpRequest extends BaseTask {
    /**
     * Both timeouts are in milliseconds (60 s and 180 s) and are only applied in openConnection,
     * so they must be changed before start.
     */
    public int connectTimeout = 60000;//连接超时,ms
    public int readTimeout = 180000;//读取超时,ms

    /**
     * <p>回调
     */
    public interface Callback {
        void onSuccess(String result);

        void onError(Throwable error);
    }

    public String userAgent = System.getProperty("http.agent");//User-Agent
    /**
     * buildQuery fills this from params for POST only. A value set directly while params is null
     * is still written as the POST body.
     */
    public String encodedQuery;//已编码的请求参数

    public String url;
    public Method method;
    public Map<String, Object> params;

    public File file;
    /**
     * readLine strips line terminators, so without this flag "a\r\nb" reads as "ab". With it,
     * every line gets "\n", the last one included, giving "a\nb\n".
     */
    public boolean keepLineBreaks;//返回String时保留换行符

    public boolean mainThread;
    public Callback callback;
    public HttpURLConnection connection;
    public FileOutputStream fileOutput;
    public InputStream input;
    public BufferedReader reader;

    /**
     * <p>启动请求
     *
     * @param mainThread true直接在当前线程执行;false在线程池中执行
     */
    public void start(boolean mainThread) {
        // true runs on the calling thread, whichever thread that is, and routes callbacks through
        // the main executor. false runs on the pool executor and calls the callback on that pool
        // thread.
        this.mainThread = mainThread;
        if (mainThread) {
            run();
        } else {
            ExecutorHub.ExecutorHolder.instance.getPoolExecutor().execute(this);
        }
    }

    @Override
    public void work() {
        try {
            openConnection();
            int sc = connection.getResponseCode();
            // The accepted range is 200 through 399. For example, 204 passes and 404 throws before
            // any body is read.
            if (sc < HttpURLConnection.HTTP_OK || sc >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IllegalStateException("scCode must (mSC >= 200 && mSC < 400) current sc=" + sc);
            }
            //保存文件
            String result;
            if (file != null) {
                fileOutput = new FileOutputStream(file);
                input = connection.getInputStream();
                byte[] buf = new byte[1024];
                int len;
                // Copies the body in 1 KB chunks until read returns -1. FileOutputStream(File)
                // truncates, so an existing file is overwritten rather than appended to.
                while ((len = input.read(buf)) != -1) {
                    fileOutput.write(buf, 0, len);
                }
                fileOutput.flush();
                result = file.getAbsolutePath();
            }
            //返回文本
            else {
                input = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                    if (keepLineBreaks) {
                        buffer.append("\n");
                    }
                }
                result = buffer.toString();
            }
            //回调
            if (callback != null) {
                if (mainThread) {
                    ExecutorHub.ExecutorHolder.instance.getMainExecutor().execute(new SuccessTask(this, result));
                } else {
                    try {
                        callback.onSuccess(result);
                    } catch (RuntimeException e) {
                        // Only logged, so onError never follows onSuccess for the same request.
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable t) {
            // Rethrows the original Throwable unwrapped, checked ones included, even though work
            // declares no checked exceptions. The throw keyword lets the compiler treat this line
            // as the end of the method.
            throw sneakyThrow(t);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        if (callback != null) {
            if (mainThread) {
                ExecutorHub.ExecutorHolder.instance.getMainExecutor().execute(new ErrorTask(this, t));
            } else {
                callback.onError(t);
            }
        }
    }

    @Override
    public void onFinish() {
        // Each field is null unless its branch ran; closeQuietly skips nulls. input is closed
        // separately because the file branch opens input without any reader.
        closeQuietly(fileOutput);
        closeQuietly(reader);
        closeQuietly(input);
        // Null when the URL failed before a connection was opened.
        if (connection != null) {
            connection.disconnect();
        }
    }

    public HttpRequest(String url, Method method) {
        this.url = url;
        this.method = method;
    }

    public static Callback getCallback(HttpRequest owner) {
        return owner.callback;
    }

    //关闭Closeable
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //构建请求参数
    private void buildQuery() {
        if (params == null) {
            return;
        }
        Uri.Builder builder = new Uri.Builder();
        Set<Map.Entry<String, Object>> entries = params.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        encodedQuery = builder.build().getEncodedQuery();
    }

    //GET方式把请求参数拼接到URL后
    private void openConnection() throws IOException {
        String urlStr = url;
        if (params != null && method != Method.POST) {
            Uri.Builder builder = Uri.parse(urlStr).buildUpon();
            Set<Map.Entry<String, Object>> entries = params.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            urlStr = builder.toString();
        }
        //创建HttpURLConnection对象
        URL requestUrl = new URL(urlStr);
        // Proxy.NO_PROXY makes the request bypass any configured proxy, and "Connection: close"
        // asks that the socket not be reused.
        connection = (HttpURLConnection) requestUrl.openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod(method.name());
        connection.setUseCaches(false);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", userAgent);
        //如果采用的是Post方式,需要把请求参数写入到请求中
        if (method == Method.POST) {
            connection.setDoOutput(true);
            // The body is written here, before work calls getResponseCode, because
            // HttpURLConnection refuses to open the output stream once the response has been read.
            buildQuery();
            if (encodedQuery != null) {
                writeBody();
            }
        }
    }

    //写入请求参数
    private void writeBody() throws IOException {
        OutputStream os = connection.getOutputStream();
        os.write(encodedQuery.getBytes("UTF-8"));
        os.close();
    }

    //不声明受检异常,原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception passes the
        // compiler. The cast is erased at runtime, and t is thrown as it is.
        throw (T) t;
    }

    public enum Method {
        GET("GET"), POST("POST");
        /**
         * value always equals the constant's name. openConnection uses name(), not this field.
         */
        public String value;

        Method(String value) {
            this.value = value;
        }
    }

    //region set,get

    public HttpRequest setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public HttpRequest setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }
    //endregion
}
