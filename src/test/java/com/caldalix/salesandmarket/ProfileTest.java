/*
 * Drives the app's user-centre screens under Robolectric against the test server of AppTest,
 * covering the user centre itself, profile editing, passwords, real-name certification, the
 * hotline and reports. Each test seeds a user in SERVER's state, logs in, moves through Index and
 * the screens it opens, and checks both what is shown and what the server stored. Screens are
 * chained by hand: the launcher's intent is taken with nextStarted, the target is started, driven,
 * and its result is fed back with receiveResult, with the main looper idled so callbacks run. Rows
 * are found by their visible text, and picture flows stand in for gallery, camera and uCrop by
 * writing solid-colour JPEGs where the intents point.
 */
package com.caldalix.salesandmarket;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalix.salesandmarket.stub.User;
import com.caldalix.salesandmarket.ui.CertifyActivity;
import com.caldalix.salesandmarket.ui.ChangeGenderActivity;
import com.caldalix.salesandmarket.ui.ChangePasswordActivity;
import com.caldalix.salesandmarket.ui.ChangeUserInfoActivity;
import com.caldalix.salesandmarket.ui.ColumnWorkbenchActivity;
import com.caldalix.salesandmarket.ui.EditInfoActivity;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MyFragment;
import com.caldalix.salesandmarket.ui.SelectCertificateActivity;
import com.caldalix.salesandmarket.ui.SettingActivity;
import com.caldalix.salesandmarket.ui.UserReportActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user centre, editing the profile (with a cropped, uploaded avatar), changing the
 * password, real-name certification, calling customer service, reporting.
 */
public class ProfileTest extends AppTest {

    /** A valid ID number (its last character is the check character). */
    private static final String ID_NUMBER = "11010519491231002X";

    @Test
    public void userCentreShowsProfileCountersAndWallet() {
        // A fresh user with a password, created under the server-state lock by newUser.
        User u = newUser("13900001701", "pass1701");
        // The user's fields live in state shared with SERVER, so they are changed under the same
        // lock that newUser and certification take.
        synchronized (SERVER.state()) {
            u.nickName = "周小北";
            u.balance = 66.5;
            u.accountJF = 1234.9;
        }
        View my = openUserCentre(logIn(u.telenumber, "pass1701"));

        waitFor(() -> "周小北".contentEquals(text(my, R.id.txt_user_name)));
        waitFor(() -> "LV3".contentEquals(text(my, R.id.txt_level)));
        // A freshly created user has no questions, watchers, rewards or follows, so each counter
        // reads 0人.
        for (int id : new int[]{R.id.txt_question_count, R.id.txt_watch_count, R.id.txt_reward_count, R.id.txt_follow_count}) {
            assertEquals("0人", text(my, id));
        }
        RecyclerView grid = my.findViewById(R.id.recycler_1);
        // The balance of 66.5 is shown exactly as stored.
        assertEquals("66.5", valueOf(grid, "余额"));
        // 1234.9 points are shown as 1234, so the fraction is dropped rather than rounded up.
        assertEquals("1234", valueOf(grid, "总积分"));
        assertEquals("0", valueOf(grid, "代金券"));
        assertEquals("0", valueOf(grid, "优惠券"));
        assertNotNull(row(grid, "专栏申请"));
        // The centre's data must come from the basic-info request carrying this user's id.
        assertTrue(SERVER.calls().contains("account/selUserBasic?userId=" + u.id));
    }

    /** The customer-service row asks for the phone permission once, then dials the hotline. */
    @Test
    public void callCustomerService() {
        // The call intent below is registered with the package manager so it resolves to an
        // activity when the app sends it.
        Application app = RuntimeEnvironment.getApplication();
        Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-800-1234"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Call";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(dial, dialer);

        Index index = logIn();
        View my = openUserCentre(index);
        RecyclerView list = my.findViewById(R.id.recycler_2);
        // The hotline comes with the user's counters (account/getUserMsg), which show the level.
        waitFor(() -> text(my, R.id.txt_level).toString().startsWith("LV"));
        clickRow(list, "联系客服");
        // Before CALL_PHONE is granted, the click only asks for the permission.
        ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Nothing that was started at this point may be the call itself.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(index).getNextStartedActivity().getAction());

        // Robolectric shows no permission dialog, so the test grants the permission and delivers
        // the result to Index itself.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        index.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the pending click goes on to dial the hotline number.
        Intent call = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());

        // With the permission already held, a second click dials straight away and asks for
        // nothing.
        clickRow(list, "联系客服");
        assertEquals("tel:400-800-1234", shadowOf(index).getNextStartedActivity().getDataString());
    }

    @Test
    public void editProfileWithCroppedAvatar() throws Exception {
        User u = newUser("13900001702", "pass1702");
        Index index = logIn(u.telenumber, "pass1702");
        View my = openUserCentre(index);
        // Waits until the centre shows the server's nickname before opening the profile card, so
        // the edit screen starts with loaded data.
        waitFor(() -> u.nickName.contentEquals(text(my, R.id.txt_user_name)));
        my.findViewById(R.id.view_card).performClick();
        EditInfoActivity edit = start(EditInfoActivity.class, nextStarted(index));
        RecyclerView list = edit.findViewById(R.id.recycler);
        // The phone row is filled only after the profile has arrived from the server.
        waitFor(() -> u.telenumber.equals(valueOf(list, "手机 :")));

        // Each change sends the whole profile; the next change waits for the server to have it.
        changeText(edit, list, "昵称 :", "北风");
        waitFor(() -> "北风".equals(u.nickName));
        changeText(edit, list, "学历 :", "硕士");
        waitFor(() -> "硕士".equals(u.education));
        changeText(edit, list, "行业 :", "快消品");
        waitFor(() -> "快消品".equals(u.industry));
        changeText(edit, list, "职业 :", "区域经理");
        waitFor(() -> "区域经理".equals(u.occupation));
        changeText(edit, list, "简介 :", "十年渠道销售");
        waitFor(() -> "十年渠道销售".equals(u.synopsis));
        // Re-checked after all five changes: since every save sends the whole profile, a later
        // save must not have wiped an earlier field.
        assertEquals("北风", u.nickName);
        assertEquals("硕士", u.education);
        assertEquals("快消品", u.industry);
        assertEquals("区域经理", u.occupation);

        clickRow(list, "性别 :");
        Intent genderIntent = nextStarted(edit);
        // A new user's gender reaches the gender screen as 保密.
        assertEquals("保密", genderIntent.getStringExtra(ChangeGenderActivity.GENDER));
        ChangeGenderActivity gender = start(ChangeGenderActivity.class, genderIntent);
        ListView genders = gender.findViewById(R.id.list_view);
        // Item 1 is 女, which the server stores as sex 2.
        genders.performItemClick(genders.getChildAt(1), 1, 1);
        assertTrue(gender.isFinishing());
        shadowOf(edit).receiveResult(genderIntent, Activity.RESULT_OK, shadowOf(gender).getResultIntent());
        assertEquals("女", valueOf(list, "性别 :"));
        waitFor(() -> u.sex == 2);

        clickRow(list, "出生年份 :");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 6 is July and the row shows 1992-07-09.
        picker.updateDate(1992, 6, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the date listener runs and the save is sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1992-07-09", valueOf(list, "出生年份 :"));
        waitFor(() -> "1992-07-09".equals(u.birthDate));

        clickRow(list, "头像会用作公开资料");
        File cropped = pickAndCrop(edit, Color.rgb(200, 40, 40));
        // The new avatar replaces userUrl with a path under /files/upload/.
        waitFor(() -> u.userUrl.startsWith("/files/upload/"));
        assertShows(list, "头像会用作公开资料", Color.rgb(200, 40, 40));
        // The server keeps the cropped file's bytes unchanged, compared byte for byte with what it
        // serves back.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), download(u.userUrl));
        // The upload request is recognised by its logged prefix, which names the cropped file.
        assertTrue(SERVER.calls().stream().anyMatch(c -> c.startsWith("account/uploadPic?picUrl=<SampleCropImage.jpg>")));

        waitFor(() -> "北风".contentEquals(text(my, R.id.txt_user_name)));
        // A fresh edit screen reloads everything from the server, proving the changes persisted.
        EditInfoActivity again = start(EditInfoActivity.class, new Intent(index, EditInfoActivity.class));
        RecyclerView list2 = again.findViewById(R.id.recycler);
        waitFor(() -> "北风".equals(valueOf(list2, "昵称 :")));
        assertEquals("1992-07-09", valueOf(list2, "出生年份 :"));
        assertEquals("女", valueOf(list2, "性别 :"));
        assertEquals("十年渠道销售", valueOf(list2, "简介 :"));

        // Clears earlier toasts so only the empty-nickname message is read.
        ShadowToast.reset();
        // The row itself shows the empty text, but the save is refused and the server keeps 北风.
        changeText(again, list2, "昵称 :", "");
        assertEquals("昵称不能为空", toast());
        assertEquals("北风", u.nickName);
    }

    @Test
    public void changePassword() {
        User u = newUser("13900001704", "pass1704");
        ChangePasswordActivity change = openChangePassword(logIn(u.telenumber, "pass1704"));
        RecyclerView list = change.findViewById(R.id.recycler);

        // The checks come in order: old password missing, new equal to old, confirmation
        // differing, then the server's wrong-password answer.
        clickRow(list, "确 认");
        assertEquals(change.getString(R.string.enter_old_password), toast());
        typeInRow(list, "旧密码", "pass1704");
        typeInRow(list, "新密码", "pass1704");
        typeInRow(list, "确认密码", "pass1704");
        clickRow(list, "确 认");
        assertEquals("新密码与旧密码重复", toast());
        typeInRow(list, "新密码", "newpass1704");
        clickRow(list, "确 认");
        assertEquals(change.getString(R.string.password_not_same), toast());
        // A wrong old password passes every local check, so 旧密码错误 comes from the server and the
        // screen stays open.
        typeInRow(list, "旧密码", "wrong1704");
        typeInRow(list, "确认密码", "newpass1704");
        clickRow(list, "确 认");
        assertEquals("旧密码错误", toast());
        assertFalse(change.isFinishing());

        typeInRow(list, "旧密码", "pass1704");
        clickRow(list, "确 认");
        assertEquals("密码修改成功", toast());
        assertTrue(change.isFinishing());
        assertEquals("newpass1704", u.password);
        // Logging in with the new password gives an Index that stays open.
        assertFalse(logIn(u.telenumber, "newpass1704").isFinishing());
    }

    /** A user who signed up with an SMS code has no password yet and sets one without an old one. */
    @Test
    public void setFirstPasswordWithoutOldOne() {
        // A null password makes a user with no password set.
        User u = newUser("13900001705", null);
        Index index = logInWithSmsCode(u.telenumber);
        ChangePasswordActivity change = openChangePassword(index);
        RecyclerView list = change.findViewById(R.id.recycler);
        // The screen learns from account/getUserMsg that there is no password; nothing shows it.
        waitForRequests();
        // The old-password row is left empty, which is accepted only for a user without a
        // password.
        typeInRow(list, "新密码", "first1705");
        typeInRow(list, "确认密码", "first1705");
        clickRow(list, "确 认");
        assertEquals("密码修改成功", toast());
        assertEquals("first1705", u.password);
    }

    @Test
    public void realNameCertification() throws Exception {
        User u = newUser("13900001706", "pass1706");
        Index index = logIn(u.telenumber, "pass1706");
        View my = openUserCentre(index);
        RecyclerView grid = my.findViewById(R.id.recycler_1);
        // The grid is filled asynchronously; waits until the column-application row exists before
        // clicking it.
        waitFor(() -> row(grid, "专栏申请") != null);
        clickRow(grid, "专栏申请");
        ColumnWorkbenchActivity workbench = start(ColumnWorkbenchActivity.class, nextStarted(index));
        // An uncertified user sees the go-certify text on the workbench.
        assertEquals(workbench.getString(R.string.go_certify), text(workbench.getWindow().getDecorView(), R.id.txt_certify));
        click(workbench, R.id.txt_certify);
        CertifyActivity certify = start(CertifyActivity.class, nextStarted(workbench));
        RecyclerView list = certify.findViewById(R.id.recycler);

        // On an empty form the real name is checked first.
        clickRow(list, "确定");
        assertEquals("请输入真实姓名", toast());

        clickRow(list, "真实姓名");
        enterText(certify, "王小明");
        clickRow(list, "证件类型");
        Intent typeIntent = nextStarted(certify);
        SelectCertificateActivity select = start(SelectCertificateActivity.class, typeIntent);
        ListView types = select.findViewById(R.id.list_view);
        // Picks the first certificate type, shown afterwards as 二代身份证.
        types.performItemClick(types.getChildAt(0), 0, 0);
        shadowOf(certify).receiveResult(typeIntent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("二代身份证", valueOf(list, "证件类型"));

        clickRow(list, "身份证号");
        Intent idIntent = nextStarted(certify);
        ChangeUserInfoActivity idInput = start(ChangeUserInfoActivity.class, idIntent);
        // A ten-digit number is refused by the input screen itself, which stays open.
        type(idInput, R.id.input, "1101051949");
        shadowOf(idInput).clickMenuItem(R.id.save);
        assertEquals(idInput.getString(R.string.please_enter_correct_id_card_no), toast());
        assertFalse(idInput.isFinishing());
        type(idInput, R.id.input, ID_NUMBER);
        shadowOf(idInput).clickMenuItem(R.id.save);
        shadowOf(certify).receiveResult(idIntent, Activity.RESULT_OK, shadowOf(idInput).getResultIntent());
        assertEquals(ID_NUMBER, valueOf(list, "身份证号"));

        // With name, type and number set, the next missing item is the ID picture, then the
        // personal photo.
        clickRow(list, "确定");
        assertEquals("请上传身份证", toast());
        clickRow(list, "请上传身份证");
        File idPicture = pickAndCrop(certify, Color.BLUE);
        assertShows(list, "请上传身份证", Color.BLUE);
        clickRow(list, "确定");
        assertEquals("请上传本人照", toast());
        clickRow(list, "请上传本人照");
        // The personal photo takes the camera path, so both picture sources are exercised.
        takeAndCrop(certify, Color.GREEN);
        assertShows(list, "请上传本人照", Color.GREEN);

        clickRow(list, "确定");
        assertEquals("提交成功，请等待审核", toast());
        assertTrue(certify.isFinishing());
        Map<String, Object> row = certification(u.id);
        assertEquals("王小明", row.get("realname"));
        assertEquals("二代身份证", row.get("documentType"));
        assertEquals(ID_NUMBER, row.get("identitynumber"));
        assertArrayEquals(Files.readAllBytes(idPicture.toPath()), download((String) row.get("IDpic")));
        // A just-submitted certification is stored with status 0.
        assertEquals(0, row.get("status"));
    }

    /** The server checks the ID number's check character and takes one request at a time. */
    @Test
    public void certificationChecksIdNumberAndPendingRequest() throws Exception {
        User u = newUser("13900001707", "pass1707");
        Index index = logIn(u.telenumber, "pass1707");
        CertifyActivity certify = start(CertifyActivity.class, new Intent(index, CertifyActivity.class));
        RecyclerView list = certify.findViewById(R.id.recycler);
        clickRow(list, "真实姓名");
        enterText(certify, "李四");
        clickRow(list, "身份证号");
        // This 18-character number passes the input screen, since enterText requires it to finish,
        // and is refused only by the server.
        enterText(certify, "110105194912310021");
        uploadBoth(certify, list);

        clickRow(list, "确定");
        assertEquals("身份证号不正确", toast());
        assertFalse(certify.isFinishing());
        clickRow(list, "身份证号");
        enterText(certify, ID_NUMBER);
        clickRow(list, "确定");
        assertEquals("提交成功，请等待审核", toast());

        // A second request from the same user while the first is still stored as pending is
        // refused, and the screen stays open.
        CertifyActivity second = start(CertifyActivity.class, new Intent(index, CertifyActivity.class));
        RecyclerView list2 = second.findViewById(R.id.recycler);
        clickRow(list2, "真实姓名");
        enterText(second, "李四");
        clickRow(list2, "身份证号");
        enterText(second, ID_NUMBER);
        uploadBoth(second, list2);
        clickRow(list2, "确定");
        assertEquals("认证资料正在审核中，请耐心等待", toast());
        assertFalse(second.isFinishing());
    }

    @Test
    public void reportOrComplain() {
        SettingActivity settings = openSettings(logIn());
        clickRow(settings.findViewById(R.id.recycler), "举报投诉");
        UserReportActivity report = start(UserReportActivity.class, nextStarted(settings));
        assertEquals("举报投诉", text(report.getWindow().getDecorView(), R.id.txt_title));
        // Empty content is refused locally and the report screen stays open.
        click(report, R.id.btCommit);
        assertEquals("意见内容不能为空", toast());
        assertFalse(report.isFinishing());
        type(report, R.id.et_content, "课程音频有杂音");
        click(report, R.id.btCommit);
        assertEquals("提交成功", toast());
        assertTrue(report.isFinishing());
    }

    /**
     * Creates the user under the server-state lock and returns it; a null password means none is
     * set.
     */
    private static User newUser(String phone, String password) {
        synchronized (SERVER.state()) {
            return SERVER.state().addUser(phone, password);
        }
    }

    private static Index logInWithSmsCode(String phone) {
        com.caldalix.salesandmarket.ui.MainActivity main =
                org.robolectric.Robolectric.buildActivity(com.caldalix.salesandmarket.ui.MainActivity.class).setup().get();
        // Switches MainActivity to phone login and idles so that form is shown.
        click(main, R.id.txtIphone);
        shadowOf(Looper.getMainLooper()).idle();
        type(main, R.id.eTxtUserByPhone, phone);
        // This button asks for an SMS code, confirmed by the toast below.
        click(main, R.id.txtForgetByPhone);
        assertEquals("请注意查收短信", toast());
        // The code the server recorded for this phone is typed into the password field.
        type(main, R.id.eTxtPwdByPhone, SERVER.lastSmsCode(phone, 1));
        click(main, R.id.txtloginByPhone);
        Intent intent = nextStarted(main);
        assertEquals("登录成功", toast());
        return startIndex(intent);
    }

    /** The user centre page of Index (the fourth tab), once it shows. */
    private static View openUserCentre(Index index) {
        // The fourth bottom tab is the user centre; idling lets the fragment transaction commit
        // before the fragments are searched.
        click(index, R.id.bottom_btn4);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) return f.getView();
        }
        throw new AssertionError("no user centre");
    }

    private static SettingActivity openSettings(Index index) {
        View my = openUserCentre(index);
        my.findViewById(R.id.img_setting).performClick();
        return start(SettingActivity.class, nextStarted(index));
    }

    private static ChangePasswordActivity openChangePassword(Index index) {
        SettingActivity settings = openSettings(index);
        clickRow(settings.findViewById(R.id.recycler), "修改密码");
        return start(ChangePasswordActivity.class, nextStarted(settings));
    }

    /** Opens the row's text screen, enters the text, saves and hands the result back. */
    private static void changeText(Activity host, RecyclerView list, String label, String value) {
        clickRow(list, label);
        enterText(host, value);
        assertEquals(value, valueOf(list, label));
    }

    /** Fills in the ChangeUserInfoActivity that host just opened, saves, and hands its result back. */
    private static void enterText(Activity host, String value) {
        // The input screen must be the last activity that host started.
        Intent intent = nextStarted(host);
        ChangeUserInfoActivity input = start(ChangeUserInfoActivity.class, intent);
        type(input, R.id.input, value);
        shadowOf(input).clickMenuItem(R.id.save);
        // Save has to finish the input screen, otherwise it has no result intent to hand back.
        assertTrue(input.isFinishing());
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        // Idles so whatever the host does with the result, such as sending the profile, gets
        // started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In the open picture sheet, chooses the album and hands back a picture as the gallery does,
     * then the cropped picture as uCrop does. Returns the cropped file.
     */
    private static File pickAndCrop(Activity host, int colour) throws Exception {
        // The album path needs write-storage permission granted before the choice is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent album = chooseInSheet(host, R.id.tv_open_album);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals("image/*", album.getType());
        // A 600 by 400 picture in the host's cache stands in for the gallery's choice and is
        // returned as the result's data.
        File picked = picture(new File(host.getCacheDir(), "album.png"), colour, 600, 400);
        shadowOf(host).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return crop(host, Uri.fromFile(picked), colour);
    }

    /** The same with the camera, which writes its photo to the file behind the address the app gives it. */
    private static File takeAndCrop(Activity host, int colour) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent camera = chooseInSheet(host, R.id.tv_open_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's file sits in the external cache dir under the last segment of the address
        // the app gave.
        File file = new File(host.getExternalCacheDir(), photo.getLastPathSegment());
        // Checks the address is the FileProvider address of that file, so writing the file is what
        // the app later reads.
        assertEquals(FileProvider.getUriForFile(host, host.getString(R.string.file_provider_authorities), file), photo);
        picture(file, colour, 400, 600);
        // Like a real camera given an output address, the result carries no data; the app must use
        // its own address.
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        return crop(host, photo, colour);
    }

    private static Intent chooseInSheet(Activity host, int choice) {
        // Idles so the picture sheet is shown and is the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted(host);
    }

    private static File crop(Activity host, Uri source, int colour) throws Exception {
        Intent crop = nextStarted(host);
        // The next started activity must be uCrop's crop screen, fed the picked or photographed
        // picture.
        assertEquals(UCrop.class.getPackage().getName() + ".UCropActivity", crop.getComponent().getClassName());
        assertEquals(source, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Plays uCrop by writing a 300 by 300 picture at the output path the app chose, then
        // returning that path.
        File cropped = picture(new File(output.getPath()), colour, 300, 300);
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        return cropped;
    }

    /**
     * Both pictures come from the album here; only the colours differ, so each row can be told
     * apart.
     */
    private static void uploadBoth(CertifyActivity certify, RecyclerView list) throws Exception {
        clickRow(list, "请上传身份证");
        pickAndCrop(certify, Color.BLUE);
        assertShows(list, "请上传身份证", Color.BLUE);
        clickRow(list, "请上传本人照");
        pickAndCrop(certify, Color.GREEN);
        assertShows(list, "请上传本人照", Color.GREEN);
    }

    /** Waits until the row's picture shows an image of this colour (give or take the JPEG loss). */
    private static void assertShows(RecyclerView list, String label, int colour) {
        // Polls until the row's image is a bitmap whose centre pixel is near the colour.
        waitFor(() -> {
            Drawable d = ((ImageView) row(list, label).findViewById(R.id.img)).getDrawable();
            if (!(d instanceof BitmapDrawable)) return false;
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            int shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // Each channel may differ by under 12, so red 200 accepts anything from 189 to 211.
            return Math.abs(Color.red(shown) - Color.red(colour)) < 12
                    && Math.abs(Color.green(shown) - Color.green(colour)) < 12
                    && Math.abs(Color.blue(shown) - Color.blue(colour)) < 12;
        });
    }

    /**
     * Writes a solid-colour JPEG at quality 90; the compression shifts colours slightly, which
     * assertShows allows for.
     */
    private static File picture(File file, int colour, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Fetches a stored file over HTTP from the server's host joined with the given path.
     */
    private static byte[] download(String path) throws Exception {
        try (InputStream in = new URL(SERVER.host() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, Object> certification(int userId) {
        synchronized (SERVER.state()) {
            List<Map<String, Object>> rows = SERVER.state().table("certifications");
            for (Map<String, Object> row : rows) {
                // Integer.valueOf(userId).equals never matches null or a non-Integer userId, so
                // such rows are skipped.
                if (Integer.valueOf(userId).equals(row.get("userId"))) return row;
            }
        }
        // Reached only when no certification row names this user.
        throw new AssertionError("no certification of " + userId);
    }

    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }

    /** Lays the list out on a tall screen, so that every row has its view. */
    private static void layOut(RecyclerView list) {
        // An exact 1080 by 10000 size makes the list bind every row instead of only those on a
        // phone-sized screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
    }

    /** The row of the list that shows this text, or null. */
    private static View row(RecyclerView list, String text) {
        // Laid out again on each call, so rows reflect data that arrived since the last look.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** Clicks the first view of the row (showing this text) that takes clicks. */
    private static void clickRow(RecyclerView list, String text) {
        // Fails with the label in the message if no row shows the text.
        View row = row(list, text);
        assertNotNull("no row " + text, row);
        View target = clickable(row);
        assertNotNull("nothing to click in " + text, target);
        target.performClick();
        // Idles so the click's follow-up, such as a dialog or a started activity, happens before
        // the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text shown beside the label in its row (the row's other text). */
    private static String valueOf(RecyclerView list, String label) {
        // Returns null when no row shows the label or the row holds no other visible text.
        View row = row(list, label);
        if (row == null) return null;
        TextView labelView = findText(row, label);
        // A one-element array carries the found view out of the recursion.
        TextView[] other = new TextView[1];
        collectOther(row, labelView, other);
        return other[0] == null ? null : other[0].getText().toString();
    }

    private static void collectOther(View view, TextView label, TextView[] other) {
        // Once a text is found the rest of the tree is skipped, so the first match in depth-first
        // order wins.
        if (other[0] != null) return;
        if (view instanceof TextView && view != label && view.getVisibility() == View.VISIBLE
                && !(view instanceof com.joanzapata.iconify.widget.IconTextView)) {
            other[0] = (TextView) view;
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectOther(((ViewGroup) view).getChildAt(i), label, other);
            }
        }
    }

    /**
     * Types straight into the row's own input field, unlike changeText, which goes through a
     * separate input screen.
     */
    private static void typeInRow(RecyclerView list, String label, String value) {
        View row = row(list, label);
        assertNotNull("no row " + label, row);
        EditText input = row.findViewById(R.id.input);
        input.setText(value);
    }
}
