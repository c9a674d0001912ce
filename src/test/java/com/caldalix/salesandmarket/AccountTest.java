package com.caldalix.salesandmarket;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldalix.salesandmarket.data.holder.SettingArrowViewHolder;
import com.caldalix.salesandmarket.data.holder.SettingBtnViewHolder;
import com.caldalix.salesandmarket.stub.User;
import com.caldalix.salesandmarket.ui.AgreeMentDetailActivity;
import com.caldalix.salesandmarket.ui.ForgetPassword2Activity;
import com.caldalix.salesandmarket.ui.ForgetPasswordActivity;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MainActivity;
import com.caldalix.salesandmarket.ui.SettingActivity;
import com.caldalix.salesandmarket.ui.StartAdSlotSingleActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account: log in, quick login, register, forgotten password, agreement pages,
 * log out (and the 14-day expiry), update check.
 */
public class AccountTest extends AppTest {

    /**
     * A catalogue user and the same pair AppTest.logIn() uses, so user(PHONE) is the account
     * logIn() enters. Tests here leave its password as it is, and forgotPasswordChecks asserts
     * that.
     */
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "123456";

    @Test
    public void logInWithPhoneAndPassword() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.eTxtUser, PHONE);
        type(main, R.id.eTxtPwd, PASSWORD);
        click(main, R.id.txtlogin);

        // nextStarted runs the main looper until the login answer has come back and MainActivity
        // has started something; the toast is read only after that.
        Intent next = nextStarted(main);
        assertEquals("登录成功", toast());
        assertEquals(Index.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The stored user_id must be the server's id for this phone, and LOGIN_TIMESTAMP must be
        // set, since the 14-day expiry is counted from it.
        assertEquals(user(PHONE).id, prefs().getInt("user_id", 0));
        assertTrue(prefs().getLong("LOGIN_TIMESTAMP", 0) > 0);
        // Index built from the handed intent stays open; with an expired login it would finish at
        // once, as loginExpiresAfterFourteenDays shows.
        assertFalse(start(Index.class, next).isFinishing());
    }

    @Test
    public void quickLogInWithSmsCode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // flip also asserts that the code panel is the only one of the three panels now visible.
        flip(main, R.id.txtIphone, R.id.layoutPhone);
        type(main, R.id.eTxtUserByPhone, PHONE);
        click(main, R.id.txtForgetByPhone);
        assertEquals("请注意查收短信", toast());
        // Once the code is sent, the same button shows the countdown, starting at 90.
        assertEquals("90", text(main, R.id.txtForgetByPhone));

        // Read from the server's records, as a user would read it from the SMS.
        String code = SERVER.lastSmsCode(PHONE, 1);
        type(main, R.id.eTxtPwdByPhone, code);
        click(main, R.id.txtloginByPhone);
        Intent next = nextStarted(main);
        assertEquals("登录成功", toast());
        // ShadowLog keeps every log call of the test; no message under the QUICK_LOGIN tag may
        // contain the code.
        assertTrue(ShadowLog.getLogsForTag("QUICK_LOGIN").stream().noneMatch(log -> log.msg.contains(code)));
        assertEquals(Index.class.getName(), next.getComponent().getClassName());
        assertEquals(user(PHONE).id, prefs().getInt("user_id", 0));
    }

    @Test
    public void registerWithSmsCode() {
        // A number no other test uses, so the user found afterwards is the one this registration
        // created.
        String phone = "13900000631";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        flip(main, R.id.txtRegister, R.id.layoutRegister);
        type(main, R.id.eTxtUserByRegister, phone);
        click(main, R.id.txtForgetByRegister);
        assertEquals("请注意查收短信", toast());

        type(main, R.id.eTxtPwdByRegister, "abc12345");
        type(main, R.id.eTxtMsgByRegister, SERVER.lastSmsCode(phone, 2));
        click(main, R.id.txtloginByRegister);
        Intent next = nextStarted(main);
        assertEquals("登录成功", toast());
        assertEquals(Index.class.getName(), next.getComponent().getClassName());
        User created = user(phone);
        // The server stores the password typed on the register panel as it was typed.
        assertEquals("abc12345", created.password);
        assertEquals(created.id, prefs().getInt("user_id", 0));
    }

    @Test
    public void resetForgottenPassword() {
        String phone = "13900000641";
        // Added under the state's lock, as the server thread reads the same users.
        synchronized (SERVER.state()) {
            SERVER.state().addUser(phone, "oldpass1");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.txtForget);
        // The forget link starts ForgetPasswordActivity; start builds that screen from the intent.
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, nextStarted(main));
        type(forget, R.id.input_phone, phone);
        click(forget, R.id.btn_get_verify_code);
        assertEquals("请注意查收短信", toast());
        type(forget, R.id.input_verify_code, SERVER.lastSmsCode(phone, 3));
        click(forget, R.id.btn_submit);

        Intent next = nextStarted(forget);
        // The verified account's id is handed to the second step as the USER_ID extra, and that
        // account's password is the one checked below.
        assertEquals(user(phone).id, next.getIntExtra(ForgetPassword2Activity.USER_ID, 0));
        ForgetPassword2Activity reset = start(ForgetPassword2Activity.class, next);
        type(reset, R.id.input_new_password, "newpass2");
        type(reset, R.id.input_confirm_password, "newpass2");
        click(reset, R.id.btn_submit);
        assertEquals("密码修改成功", toast());
        assertTrue(reset.isFinishing());
        assertEquals("newpass2", user(phone).password);

        // logIn times out unless the new password leads to Index, so this proves the change on the
        // login screen too.
        assertFalse(logIn(phone, "newpass2").isFinishing());
    }

    @Test
    public void readAgreementAndPrivacyPolicy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] links = {R.id.tvUserAgreement, R.id.tvYinSAgreement};
        String[] titles = {"用户注册协议", "隐私政策"};
        String[] texts = {"用户在注册时应提供真实、准确的手机号码", "我们收集您的手机号码用于注册、登录和找回密码"};
        // links, titles and texts are parallel arrays: entry i of each belongs to the same
        // agreement page.
        for (int i = 0; i < links.length; i++) {
            click(main, links[i]);
            AgreeMentDetailActivity page = start(AgreeMentDetailActivity.class, nextStarted(main));
            assertEquals(titles[i], text(page, R.id.tv_toolbar_title));
            WebView webView = page.findViewById(R.id.webView);
            // The page text reaches the WebView asynchronously; each new page's WebView has no
            // load recorded until it arrives.
            waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(texts[i]));
        }
    }

    @Test
    public void logOutFromSettings() {
        Index index = logIn();
        User user = user(PHONE);
        // Waits until the server has stored a phoneId for the user after login, so the later check
        // that log out removes it has something to remove.
        waitFor(() -> phoneIdOf(user) != null);
        SettingActivity settings = openSettings(index);
        clickSetting(settings, "退出登录");
        // The confirmation sheet is a dialog; its button with the id tv_open_camera carries out
        // the log out.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_open_camera).performClick();

        // startedOf passes over any other intents settings started and returns the one for
        // MainActivity.
        Intent next = startedOf(settings, MainActivity.class);
        assertTrue(next.getBooleanExtra(MainActivity.TO_LOG_OUT, false));
        assertTrue(settings.isFinishing());
        // Log out resets the stored user_id to the default 0 and asks the server to drop the
        // phoneId; both the state and the call are checked.
        assertEquals(0, prefs().getInt("user_id", 0));
        waitFor(() -> phoneIdOf(user) == null);
        assertTrue(SERVER.calls().contains("setting/delPhoneId?userId=" + user.id));

        MainActivity main = start(MainActivity.class, next);
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.txtlogin).isShown());
        // The Index opened by logIn has finished as well.
        assertTrue(index.isFinishing());
    }

    /**
     * The login time is kept for 14 days; the app then logs the user out when it opens. The ui
     * classes are instrumented so that their System.currentTimeMillis() reads Robolectric's clock.
     */
    @Test
    @Config(instrumentedPackages = "com.caldalix.salesandmarket.ui")
    public void loginExpiresAfterFourteenDays() {
        Index first = logIn();
        // Thirteen days after login is still inside the 14-day window, so the start goes on to the
        // start ad.
        ShadowSystemClock.advanceBy(Duration.ofDays(13));
        Index stillIn = reopen();
        assertFalse(stillIn.isFinishing());
        startedOf(stillIn, StartAdSlotSingleActivity.class);

        // One more day makes 14 in all. At exactly 14 days the login already counts as expired, so
        // reopening finishes Index and returns to MainActivity with TO_LOG_OUT.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        Index expired = reopen();
        assertTrue(expired.isFinishing());
        Intent next = startedOf(expired, MainActivity.class);
        assertTrue(next.getBooleanExtra(MainActivity.TO_LOG_OUT, false));
        assertEquals(0, prefs().getInt("user_id", 0));
        MainActivity main = start(MainActivity.class, next);
        assertFalse(main.isFinishing());
        // The Index from the first login also finishes once the user is sent back to log in.
        assertTrue(first.isFinishing());
    }

    @Test
    public void newerVersionOfferedOnStartAndInSettings() {
        // A version one above the build's own code counts as newer. It is taken out of the
        // catalogue in finally so later tests see no update.
        JsonObject version = addVersion(BuildConfig.VERSION_CODE + 1, false);
        try {
            Index index = logIn();
            AlertDialog dialog = updateDialog();
            assertEquals("提示", text(dialog, R.id.alertTitle));
            assertEquals("发现新版本", text(dialog, android.R.id.message));
            assertEquals("去升级", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // The negative button closes the dialog; the looper is run so the dismissal takes
            // effect before isShowing is read.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertFalse(index.isFinishing());
            // Declining starts nothing and leaves Index open.
            assertNull(shadowOf(index).getNextStartedActivity());

            SettingActivity settings = openSettings(index);
            clickSetting(settings, "检查新版本");
            assertEquals("发现新版本", text(updateDialog(), android.R.id.message));
            // With no default browser the link still opens.
            updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The link is the server host followed by the packageUrl that addVersion stored, so
            // the relative path becomes a full address.
            assertEquals(SERVER.host() + version.get("packageUrl").getAsString(), startedOf(settings, null).getDataString());
        } finally {
            SERVER.catalogue().list("versions").remove(version);
        }
    }

    /** A forced update can only be accepted and closes the screen; without a newer version settings say so. */
    @Test
    public void forcedUpdateAndNoUpdate() {
        // isForceUpdate true turns the same check into the forced dialog.
        JsonObject version = addVersion(BuildConfig.VERSION_CODE + 1, true);
        try {
            Index index = logIn();
            AlertDialog dialog = updateDialog();
            assertEquals("警告", text(dialog, R.id.alertTitle));
            assertEquals("请升级至最新版本", text(dialog, android.R.id.message));
            // A forced dialog cannot be cancelled and hides its negative button, leaving accept as
            // the only way out.
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            String packageUrl = SERVER.host() + version.get("packageUrl").getAsString();
            // Registers a handler for this exact ACTION_VIEW intent with the package manager
            // before the click.
            installBrowserFor(packageUrl);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent view = startedOf(index, null);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(packageUrl, view.getDataString());
            // Accepting the forced update finishes Index after starting the browser intent.
            assertTrue(index.isFinishing());
        } finally {
            SERVER.catalogue().list("versions").remove(version);
        }

        // Runs after the version has been removed, so the same check now finds nothing newer.
        SettingActivity settings = openSettings(logIn());
        // Toasts left over from the login are dropped so toast() reads the check's own answer.
        ShadowToast.reset();
        clickSetting(settings, "检查新版本");
        assertEquals("已是最新版本", toast());
    }

    @Test
    public void loginRefusesMissingFieldsAndWrongPassword() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each click is refused with a toast naming the first missing field, phone before
        // password; after that, the wrong password is refused.
        click(main, R.id.txtlogin);
        assertEquals("请输入手机号", toast());
        type(main, R.id.eTxtUser, PHONE);
        click(main, R.id.txtlogin);
        assertEquals("请输入密码", toast());
        type(main, R.id.eTxtPwd, "wrong1");
        click(main, R.id.txtlogin);
        assertEquals("密码错误", toast());
        // No refusal starts a screen, finishes MainActivity or stores a user_id.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertEquals(0, prefs().getInt("user_id", 0));
    }

    /**
     * The code panels check the phone and the code; the server refuses codes that were not sent or
     * do not match, and a registered phone on the register panel. One countdown serves both panels.
     */
    @Test
    public void smsCodeChecks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        flip(main, R.id.txtIphone, R.id.layoutPhone);
        click(main, R.id.txtForgetByPhone);
        assertEquals("请输入手机号", toast());
        // Seven digits: the phone check wants 11 before any code is requested.
        type(main, R.id.eTxtUserByPhone, "1380000");
        click(main, R.id.txtForgetByPhone);
        assertEquals("请输入11位手机号码", toast());
        String phone = "13900000651";
        type(main, R.id.eTxtUserByPhone, phone);
        click(main, R.id.txtloginByPhone);
        assertEquals("请输入验证码", toast());
        // A code typed for a phone that never requested one is refused.
        type(main, R.id.eTxtPwdByPhone, "000000");
        click(main, R.id.txtloginByPhone);
        assertEquals("请先获取验证码", toast());

        // Switches from the code panel straight to the register panel through that panel's own
        // link.
        flip(main, R.id.txtRegisterByPhone, R.id.layoutRegister);
        // PHONE is already registered, so the register panel will not send it a code.
        type(main, R.id.eTxtUserByRegister, PHONE);
        click(main, R.id.txtForgetByRegister);
        assertEquals("该手机号已注册，请直接登录", toast());
        type(main, R.id.eTxtUserByRegister, phone);
        click(main, R.id.txtForgetByRegister);
        assertEquals("请注意查收短信", toast());
        // A second request while the countdown runs is refused.
        click(main, R.id.txtForgetByRegister);
        assertEquals("请稍候再试", toast());
        type(main, R.id.eTxtPwdByRegister, "abc12345");
        // wrongCode returns a six-digit code that differs from the one sent.
        type(main, R.id.eTxtMsgByRegister, wrongCode(SERVER.lastSmsCode(phone, 2)));
        click(main, R.id.txtloginByRegister);
        assertEquals("验证码错误", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(user(phone));
    }

    @Test
    public void forgotPasswordChecks() {
        // Started on its own, without going through MainActivity.
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class));
        // This number has no account, so no code is sent.
        type(forget, R.id.input_phone, "13900000661");
        click(forget, R.id.btn_get_verify_code);
        assertEquals("获取验证码失败", toast());
        type(forget, R.id.input_phone, PHONE);
        click(forget, R.id.btn_get_verify_code);
        assertEquals("请注意查收短信", toast());
        type(forget, R.id.input_verify_code, wrongCode(SERVER.lastSmsCode(PHONE, 3)));
        click(forget, R.id.btn_submit);
        assertEquals("验证码错误", toast());
        assertNull(shadowOf(forget).getNextStartedActivity());

        // The second step is started directly with PHONE's id, as the first step would hand it
        // over.
        Intent intent = new Intent(forget, ForgetPassword2Activity.class);
        intent.putExtra(ForgetPassword2Activity.USER_ID, user(PHONE).id);
        ForgetPassword2Activity reset = start(ForgetPassword2Activity.class, intent);
        // Empty fields are refused with the enter_new_password string, and unequal ones with
        // password_not_same.
        click(reset, R.id.btn_submit);
        assertEquals(reset.getString(R.string.enter_new_password), toast());
        type(reset, R.id.input_new_password, "newpass3");
        type(reset, R.id.input_confirm_password, "newpass4");
        click(reset, R.id.btn_submit);
        assertEquals(reset.getString(R.string.password_not_same), toast());
        assertFalse(reset.isFinishing());
        // Neither refusal changes the stored password.
        assertEquals(PASSWORD, user(PHONE).password);
    }

    /** Clicks a panel switch of the login screen and lets the flip animation run. */
    private static void flip(MainActivity main, int switchId, int panelId) {
        // The looper is run so the panel switch, with its animation, has finished before
        // visibility is checked.
        click(main, switchId);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one of the three panels, panelId, is VISIBLE; the others must be GONE, not
        // merely INVISIBLE.
        for (int id : new int[]{R.id.layoutAccount, R.id.layoutPhone, R.id.layoutRegister}) {
            assertEquals(id == panelId ? View.VISIBLE : View.GONE, main.findViewById(id).getVisibility());
        }
    }

    /** Opens the app again from its launcher screen, which hands a logged-in user on to Index. */
    private static Index reopen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh MainActivity finds the stored login and starts Index; start builds that Index so
        // the caller can see whether it stays open.
        return start(Index.class, startedOf(main, Index.class));
    }

    private static SettingActivity openSettings(Index index) {
        // Opens the user-centre tab, lets it bind, then taps the settings icon on it.
        click(index, R.id.bottom_btn4);
        shadowOf(Looper.getMainLooper()).idle();
        click(index, R.id.img_setting);
        return start(SettingActivity.class, startedOf(index, SettingActivity.class));
    }

    /** Clicks the settings row that shows this title. */
    private static void clickSetting(SettingActivity settings, String title) {
        RecyclerView list = settings.findViewById(R.id.recycler);
        // Laid out 5000 px tall so every row is bound at once; findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Arrow rows keep their title in txt and button rows in btn; other holders are passed
            // over.
            TextView label = holder instanceof SettingArrowViewHolder ? ((SettingArrowViewHolder) holder).txt
                    : holder instanceof SettingBtnViewHolder ? ((SettingBtnViewHolder) holder).btn : null;
            if (label != null && title.contentEquals(label.getText())) {
                holder.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no setting " + title);
    }

    private static AlertDialog updateDialog() {
        // The update dialog appears after the version check answers on a network thread, so this
        // waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static JsonObject addVersion(int versionCode, boolean force) {
        JsonObject v = new JsonObject();
        // For code 12 this gives id 912, name 9.9.12 and packageUrl /files/salesandmarket-12.apk.
        v.addProperty("id", 900 + versionCode);
        v.addProperty("type", 1);
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", "9.9." + versionCode);
        v.addProperty("packageUrl", "/files/salesandmarket-" + versionCode + ".apk");
        v.addProperty("isForceUpdate", force);
        // The versions list is shared by every test using SERVER, so callers remove the object
        // again in a finally block.
        SERVER.catalogue().add("versions", v);
        return v;
    }

    /** A default browser on the device, as the update dialog's link expects. */
    private static void installBrowserFor(String url) {
        // Only this URL resolves; other ACTION_VIEW intents still find no activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "com.example.browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    private static SharedPreferences prefs() {
        // The same default preferences in which the app stores user_id and LOGIN_TIMESTAMP.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static User user(String phone) {
        // Under the state's lock, as the server thread changes users while answering.
        // smsCodeChecks expects null here for a phone that has no account.
        synchronized (SERVER.state()) {
            return SERVER.state().userByPhone(phone);
        }
    }

    private static String phoneIdOf(User user) {
        // phoneId is set and cleared by the server thread, so it is read under the same lock.
        synchronized (SERVER.state()) {
            return user.phoneId;
        }
    }

    private static String wrongCode(String code) {
        assertNotNull(code);
        // Any code other than 000000 gives 000000, and 000000 gives 111111, so the result never
        // matches the code sent.
        return code.equals("000000") ? "111111" : "000000";
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
