package com.zalnelor.mall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.zalnelor.mall.activity.MainActivity;
import com.zalnelor.mall.view.webview.GlobalWebView;

import mallserver.MallServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * What Android does around the app that Robolectric leaves to the caller: runs the services the
 * app starts and lets network answers arrive; and the mall's server stand-in the app is pointed at.
 */
public final class TestHost {
    private static MallServer server;

    private TestHost() {
    }

    /** The server stand-in on its own data, with the app pointed at it by the mall.host setting. */
    public static MallServer server() throws IOException {
        if (server == null) {
            server = MallServer.start(0, Paths.get("stubs/server/data"));
        }
        System.setProperty("mall.host", server.url());
        return server;
    }

    /** A second server whose data differ from the shipped data in one file. */
    public static MallServer serverWith(String file, String content) throws IOException {
        Path dir = Files.createTempDirectory("mall-data");
        try (java.util.stream.Stream<Path> files = Files.walk(Paths.get("stubs/server/data"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = dir.resolve(Paths.get("stubs/server/data").relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        Files.write(dir.resolve(file), content.getBytes("UTF-8"));
        MallServer other = MallServer.start(0, dir);
        System.setProperty("mall.host", other.url());
        return other;
    }

    /** A form POST to the server, as a mall page or another device would send it; gives the answer. */
    public static String post(String path, String form, String cookie) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("mall.host") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The page on top of MainActivity's pager. */
    public static BaseFragment top(MainActivity activity) {
        return ((BaseFragmentViewPager) activity.findViewById(R.id.container)).getTopFragment();
    }

    public static GlobalWebView web(BaseFragment page) {
        return (GlobalWebView) page.getWebView();
    }

    /** A sub page with the url, opened as the app opens its pages. */
    public static BaseFragment open(MainActivity activity, String url) {
        return open(activity, new com.cj.baseframeworks.fragment.SubFragment(), url);
    }

    public static BaseFragment open(MainActivity activity, BaseFragment page, String url) {
        android.os.Bundle args = new android.os.Bundle();
        args.putString("url", url);
        page.setArguments(args);
        activity.showFragment(page);
        turnPages(activity);
        return page;
    }

    /** A page link followed as the web view hands it to the app; true when the app took it. */
    public static boolean follow(BaseFragment page, String url) {
        GlobalWebView web = web(page);
        boolean handled = web.getCJWOWWebViewClient().shouldOverrideUrlLoading(web, url);
        if (page.getActivity() instanceof MainActivity) {
            turnPages((MainActivity) page.getActivity());
        }
        return handled;
    }

    /**
     * Lets the pager's page turn run to its end (600 ms, past showFragment's repeat guard). Android
     * steps the turn while drawing frames, which Robolectric does not draw: one step here.
     */
    public static void turnPages(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        activity.findViewById(R.id.container).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page load as the web view reports it: started, then finished. */
    public static void load(BaseFragment page, String url) {
        load(web(page), url);
    }

    public static void load(android.webkit.WebView web, String url) {
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(web).performNoPageLoadClientCallbacks();
    }

    /** A cjoglobal.postMessage call from the page's script. */
    public static void postMessage(BaseFragment page, String json) throws Exception {
        postMessage(web(page), json);
    }

    public static void postMessage(android.webkit.WebView web, String json) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("cjoglobal");
        java.lang.reflect.Method post = bridge.getClass().getDeclaredMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void runStartedServices() throws ClassNotFoundException {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(service.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), service).create().handleIntent();
            } else {
                Robolectric.buildService(cls.asSubclass(Service.class), service).create().startCommand(0, 1);
            }
        }
    }

    /** Idles the main looper, where network answers are delivered, until done (10 s at most). */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets answers arrive for a while, for checks that something did not happen. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
