/*
 * The web container's jobs through its own joins: the JS bridge dispatch and its error codes,
 * the hybrid package update from the stand-in server (download and unzip), the app config that
 * ConfigHelper.replaceBizConfig applies, the page activity's title bar and new intents, and face
 * verification from FaceRecognitionManager to the listener.
 */
package com.kwai.yoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevio.standin.StandInServer;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.middleware.facerecognition.FaceRecognitionActivity;
import com.kwai.middleware.facerecognition.FaceRecognitionBaseRequest;
import com.kwai.middleware.facerecognition.FaceRecognitionManager;
import com.kwai.middleware.facerecognition.webank.OnWebankFaceRecognitionListener;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.bridge.YodaException;
import com.kwai.yoda.bridge.YodaJavascriptBridge;
import com.kwai.yoda.cache.ResourceCache;
import com.kwai.yoda.function.IFunction;
import com.kwai.yoda.helper.ConfigHelper;
import com.kwai.yoda.hybrid.HybridManager;
import com.kwai.yoda.hybrid.HybridRecorder;
import com.kwai.yoda.hybrid.HybridSecurityPolicyChecker;
import com.kwai.yoda.model.AppConfigParams;
import com.kwai.yoda.model.ButtonParams;
import com.kwai.yoda.model.LaunchModel;
import com.kwai.yoda.util.GsonUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Each test runs against the StandInServer, which is started once for the class, while Azeroth and
 * Yoda are set up again before every test. The helpers at the bottom read the web view's last
 * evaluated script and poll the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YodaTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        // Started once for all tests. The app-config test scans its REQUESTS list, and nothing
        // here clears that list between tests.
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test sees the same common parameters: debug on, product
        // gamecenter, a fixed location, api.web-test.example as the API host, and no user id or
        // token.
        Azeroth.get().init(app, new InitCommonParams() {
            public boolean isDebugMode() { return true; }
            public String getProductName() { return "gamecenter"; }
            public double getLongitude() { return 116.3; }
            public double getLatitude() { return 39.9; }
            public String getApiHost() { return "api.web-test.example"; }
            public String getUserId() { return null; }
            public String getToken() { return null; }
        });
        // The hybrid-request supplier answers false. The bridge allow-list maps host
        // promo-three.example to two regular expressions. The bridge test expects calls in the
        // component namespace to pass and one in ui to be refused. It also expects
        // m.promo-three.example to fall under this entry while elsewhere.example does not.
        Yoda.get().initConfig(app, new YodaInitConfig.Builder(app)
                .setHybridRequestEnableSupplier(() -> false)
                .setGlobalJsBridgeApiMap(() -> Collections.singletonMap("promo-three.example",
                        Arrays.asList("component\\..*", "webview\\..*")))
                .build());
    }

    @Test
    public void bridgeDispatchAnswersWithResultCodes() {
        // A plain activity hosts the view, and the first page is on the allow-listed host through
        // its m. subdomain.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YodaBaseWebView webView = new YodaWebView(activity);
        // The 125013 refusals below come from this checker, which the test expects to apply the
        // allow-list set up in setUp.
        webView.setSecurityPolicyChecker(new HybridSecurityPolicyChecker());
        webView.loadUrl("https://m.promo-three.example/page.html");
        YodaJavascriptBridge bridge = webView.getJavascriptBridge();
        // Echo answers through evaluateJavascript with the callback id and the raw params. This
        // yields the guarded __yodaBridgeCallback__ call that is checked right after the first
        // invoke.
        bridge.registerFunction("component", "echo", new Function((ns, cmd, params, cb) ->
                bridge.evaluateJavascript(cb, params)));
        // The bad function throws YodaException, so its code 125007 and its message should come
        // back unchanged. The crash function throws an unchecked exception, which the test expects
        // back as 125002 carrying the exception's message.
        bridge.registerFunction("component", "bad", new Function((ns, cmd, params, cb) -> {
            throw new YodaException(125007, "bad params");
        }));
        bridge.registerFunction("component", "crash", new Function((ns, cmd, params, cb) -> {
            throw new IllegalStateException("boom");
        }));
        // This is the object a page script would reach as __yodaBridge__, taken from the shadow's
        // registered interfaces. Calling invoke on it imitates a page call with namespace,
        // command, params JSON and callback id.
        YodaJavascriptBridge page = (YodaJavascriptBridge) shadowOf(webView).getJavascriptInterface("__yodaBridge__");

        page.invoke("component", "echo", "{\"result\":1}", "c1");
        assertEquals("typeof __yodaBridgeCallback__ === 'function' && __yodaBridgeCallback__('c1', {\"result\":1})", lastJs(webView));
        page.invoke("component", "bad", "{}", "c2");
        assertTrue(lastJs(webView).endsWith("('c2', {'result':125007,'message':'bad params'})"));
        page.invoke("component", "crash", "{}", "c3");
        assertTrue(lastJs(webView).endsWith("('c3', {'result':125002,'message':'boom'})"));
        // A command that was never registered comes back as 125004 with an empty message.
        page.invoke("component", "missing", "{}", "c4");
        assertTrue(lastJs(webView).endsWith("('c4', {'result':125004,'message':''})"));
        // Namespace outside the host's allow-list, then a host outside the list.
        page.invoke("ui", "setTitle", "{}", "c5");
        assertTrue(lastJs(webView).endsWith("('c5', {'result':125013,'message':'SecurityPolicyChecker return false'})"));
        // Loading another host changes the URL the checker judges, so the same component echo that
        // passed before is now refused.
        webView.loadUrl("https://elsewhere.example/page.html");
        page.invoke("component", "echo", "{}", "c6");
        assertTrue(lastJs(webView).endsWith("('c6', {'result':125013,'message':'SecurityPolicyChecker return false'})"));
    }

    @Test
    public void hybridUpdateDownloadsAndUnzipsPackage() throws Exception {
        // Zip packages (load type 2) download on Wi-Fi only.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Asks the server for hybrid configs, with no callback. The download and unzip finish
        // asynchronously, which is why the test polls for the result.
        HybridManager.get().checkHybridConfigUpdate(null);

        // The package counts as available once it is recorded; await fails the test after 10 s
        // otherwise.
        await(() -> HybridRecorder.get().available("face-page"));
        File page = new File(app.getFilesDir(), "face-page/index.html");
        // The body names version 3, the same as the config version checked below, so the unzipped
        // file and the stored config come from the same package.
        assertEquals("<html><body>face-page 3</body></html>", new String(Files.readAllBytes(page.toPath()), "UTF-8"));
        // The unzipped page must also be registered in ResourceCache under its web URL.
        assertNotNull(ResourceCache.getResponse("https://promo-three.example/face-page/index.html"));
        assertEquals(3, HybridManager.get().getHybridConfigParams().get("face-page").mVersion);
        // Measuring the folders again keeps the package available (no download on the next page).
        HybridRecorder.get().refreshCacheDirSize();
        assertTrue(HybridRecorder.get().available("face-page"));
    }

    @Test
    public void packageUrlWithoutExtensionDownloadsAndUnzips() throws Exception {
        // The URL has no .zip suffix, yet the package must still land in
        // getUnzipPath("face-page"), which the test expects to be filesDir/face-page.
        HybridManager.get().downloadPackage("face-page", "http://promo-three.example/hybrid/face-page-3",
                false, "ck", HybridManager.getUnzipPath("face-page"), null);
        File page = new File(app.getFilesDir(), "face-page/index.html");
        // The test passes only if index.html appears within await's 10 s.
        await(page::exists);
    }

    @Test
    public void appConfigUpdateReplacesBizConfig() {
        // Checks in a row until one reports the face-verify v2 that an earlier answer stored;
        // every answer keeps the page.
        String reported = "";
        // Runs at most 10 checks. Each waits for a fresh AppConfigParams object, applies it, then
        // reads what the latest /biz/checkupdate request reported. The loop ends once that bizList
        // names face-verify, for example on the second pass if the first request went out before
        // any config was stored.
        for (int check = 0; !reported.contains("face-verify"); check++) {
            assertTrue("face-verify never reported", check < 10);
            AppConfigParams before = HybridManager.get().getAppConfigParams();
            HybridManager.get().checkAppConfigUpdate(null);
            // The comparison is by identity, so the wait ends when the params object is replaced,
            // even by one with equal content.
            await(() -> HybridManager.get().getAppConfigParams() != before);

            LaunchModel model = GsonUtil.fromJson(
                    "{\"url\":\"https://promo-three.example/old.html\",\"bizId\":\"face-verify\"}", LaunchModel.class);
            // The face-verify entry replaces the model's url, title and hybrid ids in place. The
            // asserts run on every pass, so every answer must carry these values.
            ConfigHelper.replaceBizConfig(model);
            assertEquals("https://promo-three.example/face/verify.html", model.getUrl());
            assertEquals("Verify", model.getTitle());
            assertEquals(Collections.singleton("face-page"), model.getHyIdSet());
            // A copy of the list is iterated in case the server adds requests meanwhile. The last
            // matching request wins, because reported is overwritten on each match.
            for (StandInServer.Request r : new ArrayList<>(StandInServer.REQUESTS)) {
                if (r.path.endsWith("/biz/checkupdate")) {
                    reported = r.param("bizList");
                }
            }
        }

        // A model whose bizId has no config entry keeps its URL.
        LaunchModel other = GsonUtil.fromJson("{\"url\":\"https://a.example/x\",\"bizId\":\"other\"}", LaunchModel.class);
        ConfigHelper.replaceBizConfig(other);
        assertEquals("https://a.example/x", other.getUrl());
    }

    @Test
    public void webPageTakesTitleFromUrlAndClosesOnBack() {
        // The title is taken from the title query parameter of the launch URL.
        LaunchModel model = new LaunchModel.Builder("https://promo-three.example/p.html?title=Hello").build();
        Intent intent = new Intent(app, YodaWebViewActivity.class).putExtra("model", model);
        YodaWebViewActivity page = Robolectric.buildActivity(YodaWebViewActivity.class, intent).setup().get();

        assertEquals("https://promo-three.example/p.html?title=Hello", shadowOf(page.getWebView()).getLastLoadedUrl());
        // The centre title view is found by the id stored in PositionId.CENTER.
        android.widget.TextView title = page.findViewById(com.kwai.yoda.model.ButtonParams.PositionId.CENTER.mPositionId);
        assertEquals("Hello", title.getText().toString());
        // Back with no history: the page hears of it, then closes.
        page.onBackPressed();
        // lastJs sees only the latest script, so the back event must be the last script evaluated
        // before the activity finishes.
        assertTrue(lastJs(page.getWebView()).contains("__yodaEventCallback__('physical-back-button', {\"behavior\":\"backOrClose\"})"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void titleBarSkipsBadBackgroundAndAddsTextButtonWithoutColor() {
        // transparent is the background value the test name calls bad; building the activity must
        // still succeed with it.
        LaunchModel model = GsonUtil.fromJson(
                "{\"url\":\"https://promo-three.example/p.html\",\"topBarBgColor\":\"transparent\"}", LaunchModel.class);
        Intent intent = new Intent(app, YodaWebViewActivity.class).putExtra("model", model);
        YodaWebViewActivity page = Robolectric.buildActivity(YodaWebViewActivity.class, intent).setup().get();

        // No colour is set on the button, yet the test expects a TextView carrying the text at the
        // LEFT1 id.
        ButtonParams done = new ButtonParams();
        done.mButtonId = ButtonParams.PositionId.LEFT1;
        done.mViewType = "textView";
        done.mText = "Done";
        page.getTitleBarManager().addTitleButton(done);
        View button = page.findViewById(ButtonParams.PositionId.LEFT1.mPositionId);
        assertTrue(button instanceof TextView && "Done".equals(((TextView) button).getText().toString()));
    }

    @Test
    public void newIntentReplacesWebViewAndItsManagers() {
        Intent intent = new Intent(app, YodaWebViewActivity.class)
                .putExtra("model", new LaunchModel.Builder("https://promo-three.example/p.html").build());
        ActivityController<YodaWebViewActivity> controller =
                Robolectric.buildActivity(YodaWebViewActivity.class, intent).setup();
        YodaWebViewActivity page = controller.get();
        YodaBaseWebView first = page.getWebView();
        // Delivers the same intent again to the same activity instance. The old view must then
        // leave its parent and count as detached.
        controller.newIntent(intent);

        assertNull(first.getParent());
        assertTrue(YodaBaseWebView.detachedFromView(first));
        // The back button of the new title bar speaks to the new page.
        page.findViewById(ButtonParams.PositionId.LEFT1.mPositionId).performClick();
        assertTrue(lastJs(page.getWebView()).contains("top-bar-button-click"));
    }

    @Test
    public void faceVerificationReachesListener() {
        // startFaceRecognition starts from this activity. Robolectric records the start instead of
        // launching it, so the next started intent is built into an activity by hand.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> validated = new HashMap<>();
        FaceRecognitionManager.get().startFaceRecognition(new FaceRecognitionBaseRequest.Builder()
                .setActivity(activity).setUrl("https://promo-three.example/face/verify.html")
                .setOnfaceRecognitionListener(new OnWebankFaceRecognitionListener() {
                    @Override
                    public void onValidated(HashMap<String, String> map) {
                        validated.putAll(map);
                    }
                }).build());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceRecognitionActivity.class.getName(), intent.getComponent().getClassName());
        FaceRecognitionActivity face = Robolectric.buildActivity(FaceRecognitionActivity.class, intent).setup().get();
        // The page's web view is the first child of the refresh layout.
        YodaBaseWebView webView = (YodaBaseWebView) ((ViewGroup) face.findViewById(R.id.yoda_refresh_layout)).getChildAt(0);
        YodaJavascriptBridge page = (YodaJavascriptBridge) shadowOf(webView).getJavascriptInterface("__yodaBridge__");

        // The page asks for the face check; a wrong identity number fails it (427), a right one passes.
        page.invoke("component", "verifyRealNameInfo", verifyData("110105199003071238"), "v1");
        // The answer is posted to the main looper, so the looper is idled before the script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The callback gets the result as a JSON string with escaped quotes, not as an object as
        // with echo. The first identity gets 427 and the message face verify error.
        assertTrue(lastJs(webView).contains("('v1', \"{\\\"result\\\":427,\\\"error_msg\\\":\\\"face verify error\\\"}\")"));
        // Only the final digit of the identity differs from the first call.
        page.invoke("component", "verifyRealNameInfo", verifyData("110105199003071239"), "v2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastJs(webView).contains("('v2', \"{\\\"result\\\":1}\")"));

        // The page leaves with its result; the listener gets it and the page closes.
        page.invoke("webview", "exitWebViewWithData", "{\"data\":{\"result\":1,\"token\":\"tk9\",\"type\":\"captcha\"}}", "e1");
        shadowOf(Looper.getMainLooper()).idle();
        // The page sent type captcha, yet the listener receives "2" under
        // ztIdentityVerificationType. So the map uses the kit's own keys and values rather than
        // copying the page's fields; the token passes through as it was sent.
        assertEquals("2", validated.get("ztIdentityVerificationType"));
        assertEquals("tk9", validated.get("ztIdentityVerificationCheckToken"));
        assertTrue(face.isFinishing());
    }

    /**
     * Every field except identity is fixed, so two calls differ only in the number being checked.
     */
    private static String verifyData(String identity) {
        return "{\"data\":{\"result\":1,\"userName\":\"Li Lei\",\"idType\":\"01\",\"identity\":\"" + identity
                + "\",\"openApiUserId\":\"u1\",\"orderNo\":\"o1\",\"openApiSign\":\"s1\",\"openApiNonce\":\"n1\","
                + "\"openApiAppId\":\"app1\",\"openApiAppVersion\":\"1.0.0\",\"keyLicence\":\"k1\",\"clientIp\":\"127.0.0.1\"}}";
    }

    /**
     * Only the latest evaluated script is returned, so each check has to follow its invoke before
     * anything else is evaluated.
     */
    private static String lastJs(YodaBaseWebView webView) {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    private static void await(BooleanSupplier condition) {
        // The condition is tested before the deadline, so one that already holds returns at once.
        // Otherwise each pass runs posted main-thread work and sleeps 20 ms, giving roughly 500
        // passes before the timed-out assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Has the same parameters as IFunction.handler and declares YodaException, so the lambdas
     * above may throw it.
     */
    private interface Handler {
        void handle(String ns, String cmd, String params, String cb) throws YodaException;
    }

    /**
     * Adapts a Handler to IFunction; the invoke start timestamp is ignored.
     */
    private static final class Function implements IFunction {
        private final Handler mHandler;

        Function(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void handler(String ns, String cmd, String params, String cb) throws YodaException {
            mHandler.handle(ns, cmd, params, cb);
        }

        @Override
        public void setInvokeStartTimestamp(long timestamp) {
        }
    }
}
