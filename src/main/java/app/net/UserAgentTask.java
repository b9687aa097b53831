package app.net;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.URLEncoder;

public final class UserAgentTask implements Runnable {
    public final Context context;
    public final StringBuilder builder;

    public UserAgentTask(Context context, StringBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    @Override
    public void run() {
        // Creating a WebView must happen on the main thread, so this task runs there while the
        // query waits for it. Any failure leaves the user agent out.
        String wvua;
        try {
            //WebView的userAgent
            WebView webView = new WebView(context);
            WebSettings webSettings = webView.getSettings();
            wvua = webSettings.getUserAgentString();
        } catch (Exception e) {
            e.printStackTrace();
            wvua = "";
        }
        // An empty string from the catch skips the parameter.
        if (!TextUtils.isEmpty(wvua)) {
            String encode = URLEncoder.encode(wvua);
            // Appends to the builder it was given. Nothing appended after that builder has been
            // turned into a string is included.
            builder.append("&wvua=").append(encode);
        }
    }
}
