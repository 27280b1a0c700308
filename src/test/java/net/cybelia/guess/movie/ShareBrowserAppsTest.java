/*
 * Exercises sharing through AboutActivity's share dialog, ShareUtils reading share entries from an
 * XML resource, BrowserActivity's WebView handling, MyAppsActivity's list and MyAppsAdsUtils
 * fetching an app list over HTTP. The tests call the WebView's client, chrome client and download
 * listener directly through ShadowWebView, because Robolectric does not load pages. The back-key
 * listener is reached by reflection on View's private fields. Started activities are read from the
 * shadows as recorded intents, and idle() runs queued work after each asynchronous step.
 */
package net.cybelia.guess.movie;

import static net.cybelia.guess.movie.TestSupport.dialog;
import static net.cybelia.guess.movie.TestSupport.idle;
import static net.cybelia.guess.movie.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import net.cybelia.guess.movie.activity.AboutActivity;
import net.cybelia.guess.movie.activity.BrowserActivity;
import net.cybelia.guess.movie.activity.MyAppsActivity;
import net.cybelia.guess.movie.ad.data.AppAdData;
import net.cybelia.guess.movie.ad.util.MyAppsAdsUtils;
import net.cybelia.guess.movie.data.ShareData;
import net.cybelia.guess.movie.data.ShareItem;
import net.cybelia.guess.movie.util.NormalUtils;
import net.cybelia.guess.movie.util.ShareUtils;

@RunWith(RobolectricTestRunner.class)
public class ShareBrowserAppsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Idles so the dialog is showing; dialog() returns null otherwise, and findViewById would then
     * throw.
     */
    private GridView share(AboutActivity activity, ShareData data) throws InterruptedException {
        activity.share(data);
        idle();
        return (GridView) dialog().findViewById(R.id.gridShare);
    }

    @Test
    public void theShareDialogSendsTheImageToTheChosenApp() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // An empty file under the image root is enough: the share only needs an existing path, and
        // mkdirs covers a root that is not there yet.
        File image = new File(NormalUtils.getImageRoot(mApp), "stills_image.jpg");
        image.getParentFile().mkdirs();
        image.createNewFile();
        GridView grid = share(activity, new ShareData(1, "求助", "标题", "文字", image.getPath()));
        // Four entries; position 1 must carry the share_weibo name.
        assertEquals(4, grid.getCount());
        assertEquals(string(R.string.share_weibo), ((TextView) grid.getAdapter().getView(1, null, grid)
                .findViewById(R.id.textName)).getText().toString());

        // Position 0 sends ACTION_SEND to a fixed package, passing the image as a content Uri from
        // the app's FileProvider authority rather than a file path, and closes the dialog.
        grid.performItemClick(null, 0, 0);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.tencent.mm", intent.getPackage());
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("net.cybelia.guess.movie.fileprovider", stream.getAuthority());
        assertNull(dialog());
    }

    @Test
    public void aMissingAppOrNoDataIsSaid() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the intent, which is how position 3 reaches the not_installed_qq
        // toast.
        shadowOf(mApp).checkActivities(true);
        GridView grid = share(activity, new ShareData(0, "分享", "标题", "文字", null));
        grid.performItemClick(null, 3, 3);
        idle();
        assertEquals(string(R.string.not_installed_qq), ShadowToast.getTextOfLatestToast());

        // Empty text and no image give share_failure.
        grid = share(activity, new ShareData(0, "分享", "标题", "", null));
        grid.performItemClick(null, 0, 0);
        idle();
        assertEquals(string(R.string.share_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShareWithoutAnIdIsReadAsIdZero() {
        // Subclasses Resources on the real assets, metrics and configuration, so string lookups
        // still work while every getXml id returns an inline list with one share element that has
        // no id attribute.
        final Resources real = mApp.getResources();
        final Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    final XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader("<shares><share name='share_qq' icon='ic_share_qq'/></shares>"));
                    // The proxy forwards each XmlResourceParser call to the XmlPullParser method
                    // of the same name and parameter types, and answers close, which that
                    // interface lacks, with null; the code under test may therefore use only those
                    // methods.
                    return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> method.getName().equals("close")
                                    ? null : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
                } catch (XmlPullParserException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // Overrides only getResources, so getShares reads the inline XML while everything else
        // comes from the application.
        List<ShareItem> shares = ShareUtils.getShares(new ContextWrapper(mApp) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
        assertEquals(1, shares.size());
        // The missing id attribute comes back as 0, and the name attribute resolves to the
        // share_qq string.
        assertEquals(0, shares.get(0).getId());
        assertEquals(string(R.string.share_qq), shares.get(0).getName());
    }

    @Test
    public void theBrowserLoadsShowsTitlesGoesBackAndHandsOnOtherLinks() throws Exception {
        Activity caller = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // open only starts an intent; the activity is then built from the intent the caller
        // recorded.
        BrowserActivity.open(caller, "协议", "https://www.pgyer.com/app", true, true, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        BrowserActivity activity = controller.get();
        WebView web = (WebView) activity.findViewById(R.id.webContent);
        ShadowWebView shadow = shadowOf(web);
        // Pausing and resuming the activity must pause and resume the WebView too.
        controller.pause().resume();
        assertTrue(shadow.wasOnPauseCalled() && shadow.wasOnResumeCalled());
        TextView title = (TextView) activity.findViewById(R.id.textTitle);
        assertEquals("https://www.pgyer.com/app", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.groupTitle).getVisibility());

        // The callbacks are driven by hand: start shows the progress bar, 50 from the chrome
        // client sets it, finish hides it and copies web.getTitle() into the title, and a later
        // onReceivedTitle replaces that.
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(web, "https://www.pgyer.com/app", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.progressbar)).getProgress());
        client.onPageFinished(web, "https://www.pgyer.com/app");
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        assertEquals(web.getTitle(), title.getText().toString());
        shadow.getWebChromeClient().onReceivedTitle(web, "页面");
        assertEquals("页面", title.getText().toString());

        // A request to the ad host gets a non-null response, so the WebView never fetches it; an
        // ordinary resource gets null and loads normally.
        assertNotNull(client.shouldInterceptRequest(web, "https://googleads.g.doubleclick.net/pagead"));
        assertNull(client.shouldInterceptRequest(web, "https://www.pgyer.com/logo.png"));

        // An http link stays in the same WebView.
        client.shouldOverrideUrlLoading(web, "https://www.pgyer.com/next");
        assertEquals("https://www.pgyer.com/next", shadow.getLastLoadedUrl());
        // canGoBack true is what makes the back key go back rather than leave.
        shadow.setCanGoBack(true);
        Object listeners = field(View.class, "mListenerInfo").get(web);        // WebView keeps keys from it
        // setOnKeyListener stores the listener in View's ListenerInfo object, and reflection is
        // the only way the test can call it.
        View.OnKeyListener keys = (View.OnKeyListener) field(listeners.getClass(), "mOnKeyListener").get(listeners);
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());

        // A non-http link and a download are each passed on as a started intent whose data is the
        // URL.
        client.shouldOverrideUrlLoading(web, "market://details?id=x");
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
        shadow.getDownloadListener().onDownloadStart("https://www.pgyer.com/a.apk", "", "", "", 1);
        assertEquals("https://www.pgyer.com/a.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * getDeclaredField sees only fields declared on owner itself, not inherited ones, so callers
     * pass View.class for mListenerInfo.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void myAppsListsTheEntriesAndOpensTheirAddress() throws Exception {
        Activity caller = Robolectric.buildActivity(AboutActivity.class).setup().get();
        MyAppsActivity.open(caller);
        Activity activity = Robolectric.buildActivity(MyAppsActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.listApps);
        // Two entries load; position 0 opens BrowserActivity with its address in extra_url, and
        // position 1 only toasts open_failure.
        assertEquals(2, list.getCount());
        assertEquals("猜电影", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textName)).getText().toString());

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.app-site.example/guess_movie.html", intent.getStringExtra("extra_url"));
        list.performItemClick(null, 1, 1);
        assertEquals(string(R.string.open_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRemoteAppListIsFetchedAndParsed() throws Exception {
        // Port 0 lets the system choose a free port, read back at 293; backlog 0 takes the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context matches every path that starts with its own, so "/apps.xml/missing" reaches
        // this handler too and gets a 404 with the same body.
        server.createContext("/apps.xml", exchange -> {
            // The newline inside desc must come back as a space.
            byte[] body = ("<apps><app><name>猜歌名</name><desc>听旋律\n猜歌名</desc><icon>http://x/i.png</icon>"
                    + "<url>http://x/song</url></app></apps>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/apps.xml") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String host = "127.0.0.1:" + server.getAddress().getPort();
            // The first URL has no scheme while the later ones do; the assertions expect both
            // forms to be fetched.
            List<AppAdData> apps = MyAppsAdsUtils.getAdApps(host + "/apps.xml");
            assertEquals(1, apps.size());
            assertEquals("猜歌名", apps.get(0).getName());
            assertEquals("听旋律 猜歌名", apps.get(0).getDesc());
            assertEquals("http://x/i.png", apps.get(0).getImage());
            assertNull(MyAppsAdsUtils.getAdApps("http://" + host + "/apps.xml/missing"));
            // Nothing listens on port 1, so the connection fails and getAdApps returns null.
            assertNull(MyAppsAdsUtils.getAdApps("http://127.0.0.1:1/apps.xml"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
