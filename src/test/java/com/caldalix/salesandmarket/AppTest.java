package com.caldalix.salesandmarket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalix.salesandmarket.stub.ApiServer;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MainActivity;
import com.caldalix.salesandmarket.ui.StartAdSlotSingleActivity;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.ui.loader.LatteLoader;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API stand-in runs in-process with the example catalogue, the
 * host setting points the app at it, and the app is driven through its own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final ApiServer SERVER;

    static {
        try {
            SERVER = ApiServer.start(0, Paths.get("stubs/server/catalogue.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("salesandmarket.host", SERVER.host());
    }

    /** A test with its own Robolectric setup starts a server of its own: each test uses its own. */
    @Before
    public void pointAppAtServer() {
        System.setProperty("salesandmarket.host", SERVER.host());
    }

    /**
     * The support library keeps its LocalBroadcastManager, with every receiver registered so far,
     * in a static, so screens of earlier tests would hear this test's broadcasts. Each test starts
     * with a new one, as it starts with a new application.
     */
    @Before
    public void newLocalBroadcastManager() throws Exception {
        boolean reset = false;
        for (Field field : LocalBroadcastManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == LocalBroadcastManager.class) {
                field.setAccessible(true);
                field.set(null, null);
                reset = true;
            }
        }
        assertTrue(reset);
    }

    /**
     * The app keeps one web page loader dialog in a static; Robolectric never finishes loading a
     * page, so it is closed while this test's window is still there.
     */
    @After
    public void closeLoader() {
        LatteLoader.INSTANCE.stopLoading();
    }

    /**
     * Answers still under way when a test ends would post their screen updates into the next
     * test's start-up, where they run against windows that are gone; they are let in now.
     */
    @After
    public void finishRequests() {
        waitForRequests();
    }

    /** Runs the main looper until the condition holds (requests answer on OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the app has no request under way, its callbacks included: for
     * answers that change no view.
     */
    protected static void waitForRequests() {
        Dispatcher dispatcher = HttpUtil.getOkHttpClient().dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next toast and returns its text. */
    protected static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in through the login screen as a user does and opens Index. */
    protected static Index logIn(String phone, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A user still logged in from earlier in the test is handed on to Index at once; only the
        // Index this login opens (after its toast) counts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        type(main, R.id.eTxtUser, phone);
        type(main, R.id.eTxtPwd, password);
        click(main, R.id.txtlogin);
        Intent intent = nextStarted(main);
        assertEquals(Index.class.getName(), intent.getComponent().getClassName());
        ShadowToast.reset();
        return startIndex(intent);
    }

    /**
     * Starts Index. It opens the start ad (or shows the update dialog) once the version check
     * answers, on a network thread; waiting for that keeps the ad from turning up in the middle of
     * a test. The ad's intent stays for the test to take.
     */
    protected static Index startIndex(Intent intent) {
        Index index = start(Index.class, intent);
        waitFor(() -> {
            Intent next = shadowOf(index).peekNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return next != null && next.getComponent() != null
                    && StartAdSlotSingleActivity.class.getName().equals(next.getComponent().getClassName())
                    || dialog instanceof AlertDialog && dialog.isShowing();
        });
        return index;
    }

    /** Waits for the next started activity of the class (any class for null), passing over others. */
    protected static Intent startedOf(Activity activity, Class<?> cls) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (cls == null || next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Lays the view's window out at 1080x1920 and checks that the view is shown inside it. */
    protected static void assertInWindow(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue("at y=" + at[1], view.isShown() && at[1] >= 0 && at[1] + view.getHeight() <= 1920);
    }

    /** Adds the texts of the visible views under v, in order; hidden views and all under them are left out. */
    protected static void collectVisible(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectVisible(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Adds the non-empty texts of the visible text views under view, in order. */
    protected static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The first text view under view (visible or not) that shows exactly this text, or null. */
    protected static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view under view (itself included) with a click listener, or null. */
    protected static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static Index logIn() {
        return logIn("13800000001", "123456");
    }
}
