package com.bramenia.auctionstore;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.utils.CommonUtil;
import com.bramenia.auctionstore.utils.PaymentUtil;
import com.bramenia.auctionstore.utils.PreferencesUtil;
import com.bramenia.storeserver.StoreServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the tests: the store server stand-in (the build points the app at it), reset
 * to its seed before each test, and the host's part that Robolectric leaves out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {
    protected static final String MOBILE = "13800000000";
    protected static final String PASSWORD = "password123";
    protected StoreServer server;

    @Before
    public void startServer() {
        server = StoreServer.shared();
        server.reset();
        // each test is a new process: no page waits from an earlier test's payment
        PaymentUtil.paymentSuccessAfterParams = null;
        // Android installs the manifest's content providers before any activity; Robolectric leaves it to the host
        Robolectric.setupContentProvider(PicassoProvider.class, "com.bramenia.auctionstore.com.squareup.picasso");
    }

    /** Runs due tasks on the main thread and lets network answers land there, until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            pause(25);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Lets pending answers land without waiting on anything in particular. */
    protected static void settle() {
        for (int i = 0; i < 12; i++) {
            pause(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the clock on, running what falls due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the screen the intent names, as Android would after startActivity. */
    protected static Activity open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    protected static Intent nextStarted(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The host's part: WeChat is installed, signed as the SDK checks. */
    protected static void installWeChat() throws ReflectiveOperationException {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first visible-or-not view under root whose text is exactly text. */
    protected static TextView withText(View root, String text) {
        TextView found = find(root, text);
        assertNotNull("no view with text " + text, found);
        return found;
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Lays a view out at that height, so a list binds the rows that fit, as on a taller screen. */
    protected static <T extends View> T layOut(T v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, height);
        return v;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs the seeded user in on the server and stores the answer, as LoginActivity does. */
    protected JSONObject login() {
        JSONObject body = new JSONObject();
        body.put("mobile", MOBILE);
        body.put("password", CommonUtil.sha256(MOBILE + PASSWORD));
        body.put("expireTime", 21600);
        JSONObject user = post("userService/user/loginByPwd", body, null).getJSONObject("data");
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setUserData(user);
        return user;
    }

    /** A call to the server as the app makes it; answers the whole body. */
    protected JSONObject post(String path, JSONObject body, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            if (token != null) c.setRequestProperty("token", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
