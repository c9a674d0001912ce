/*
 * Drives a login and registration screen with three panels (password login, SMS-code login,
 * registration) that swap with a 3D flip on a shared container. A click sets the target panel in
 * type, and onClickView starts either the open or the close rotation. Each rotation's end listener
 * swaps panel visibility and then plays a second rotation that finishes the turn. Each submit
 * first copies the visible panel's inputs into the shared mSubmit fields, validates them, then
 * sends a network request whose callback returns to the UI thread. A successful result stores the
 * user id and login time in default SharedPreferences and opens Index, which checkLogin also does
 * on start when a positive id is already stored.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.RegisterResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.RegexUtils;
import com.caldalix.salesandmarket.util.Rotate3dAnimation;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 登录注册页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key; when true, onCreate sends a local LOG_OUT broadcast after setting up the
     * screen.
     */
    public static final String TO_LOG_OUT = "to_log_out";
    private EditText mInputLoginPhone;
    private EditText mInputLoginPassword;
    private TextView mBtnLogin;
    private EditText mInputRegisterPhone;
    private EditText mInputRegisterPassword;
    private TextView mBtnRegister;
    private TextView mTxtloginByPhone;
    private TextView mTxtGetQuickCode;
    private EditText mInputQuickLoginPhone;
    private EditText mInputQuickLoginCode;
    private TextView mTxtForget;
    private TextView mTxtSendTextMsg;
    private EditText mInputVerifyCode;

    /**
     * Submission buffer shared by all three flows: whichever panel was submitted last overwrites
     * these, and resetData clears them on every panel flip.
     */
    private String mSubmitPhone;
    private String mSubmitPassword;
    private String mSubmitCode;

    private TDialog mTDialog;
    private boolean mToLogOut;

    /**
     * Pivot for the 3D rotations, taken as half of layoutMain's size when onClickView runs.
     */
    private int centerX, centerY;
    /**
     * Depth and duration passed to every Rotate3dAnimation built here; duration is in
     * milliseconds, so one flip (two half-turns) takes 1200 ms.
     */
    private int depthZ = 400;
    private int duration = 600;
    /**
     * Which panel the next flip reveals: 2 means the registration panel; any other value means the
     * phone-code panel when opening or the account panel when closing.
     */
    private int type = 0;
    private Rotate3dAnimation openAnimation;
    /**
     * Toggled on each accepted flip and picks whether the next click plays the open or the close
     * rotation.
     */
    private boolean isOpen = false;
    private ConstraintLayout layoutMain, layoutAccount, layoutPhone,layoutRegister;

    private TextView tvUserAgreement;
    private TextView tvYinSAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The extra is read before checkLogin, so a stored login still redirects to Index, but the
        // logout broadcast below is sent anyway because finish() does not return early.
        Intent intent = getIntent();
        if (intent != null) {
            mToLogOut = intent.getBooleanExtra(TO_LOG_OUT, false);
        }

        findViews();
        layoutMain= (ConstraintLayout)findViewById(R.id.layoutMain);
        layoutAccount= (ConstraintLayout)findViewById(R.id.layoutAccount);
        layoutPhone= (ConstraintLayout)findViewById(R.id.layoutPhone);
        layoutRegister= (ConstraintLayout)findViewById(R.id.layoutRegister);
        TextView txtIphone=(TextView)findViewById(R.id.txtIphone);
        TextView txtIphoneByPhone=(TextView)findViewById(R.id.txtIphoneByPhone);
        TextView txtRegisterByRegister=(TextView)findViewById(R.id.txtRegisterByRegister);
        // Buttons that flip panels set type before calling onClickView, because the animation end
        // listeners read type to choose which layout to show.
        txtIphoneByPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 0;
                onClickView(v);
            }
        });
        txtIphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                onClickView(v);
            }
        });
        txtRegisterByRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 0;
                onClickView(v);

            }
        });

        TextView txtRegister=(TextView)findViewById(R.id.txtRegister);
        TextView txtRegisterByPhone=(TextView)findViewById(R.id.txtRegisterByPhone);
        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                onClickView(v);
            }
        });
        txtRegisterByPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                onClickView(v);
            }
        });
        TextView txtlogin=(TextView)findViewById(R.id.txtlogin);
        txtlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(MainActivity.this, Index.class);
                startActivity(intent);
                finish();
            }
        });
        setListeners();
        // The loading dialog is created before any request can be sent; every network path shows
        // it and dismisses it on the UI thread.
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);
        // Runs after views and listeners are set up; with a stored user id above 0 it opens Index
        // and finishes this activity.
        checkLogin();

        if (mToLogOut) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.caldalix.salesandmarket.LOG_OUT"));
        }

        tvUserAgreement= (TextView)findViewById(R.id.tvUserAgreement);
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,AgreeMentDetailActivity.class);
                // The agreement screen receives a fixed CONTENT_ID and a title; this one passes
                // 394 and the privacy link below passes 395.
                intent.putExtra("CONTENT_ID",394);
                intent.putExtra("CONTENT_TITLE","用户注册协议");
                startActivity(intent);
            }
        });

        tvYinSAgreement= (TextView)findViewById(R.id.tvYinSAgreement);
        tvYinSAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,AgreeMentDetailActivity.class);
                intent.putExtra("CONTENT_ID",395);
                intent.putExtra("CONTENT_TITLE","隐私政策");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks so the runnables stop updating text views after the
        // activity is destroyed.
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeCallbacks(mRunnableQuick);
    }

    /**
     * Binds the inputs and buttons of each panel; the quick-code and register send buttons double
     * as countdown displays.
     */
    private void findViews() {
        mTxtGetQuickCode = findViewById(R.id.txtForgetByPhone);
        mInputQuickLoginPhone = findViewById(R.id.eTxtUserByPhone);
        mInputQuickLoginCode = findViewById(R.id.eTxtPwdByPhone);
        mTxtloginByPhone = findViewById(R.id.txtloginByPhone);
        mTxtSendTextMsg = findViewById(R.id.txtForgetByRegister);
        mInputVerifyCode = findViewById(R.id.eTxtMsgByRegister);

        mInputLoginPhone = findViewById(R.id.eTxtUser);
        mInputLoginPassword = findViewById(R.id.eTxtPwd);
        mBtnLogin = findViewById(R.id.txtlogin);
        mInputRegisterPhone = findViewById(R.id.eTxtUserByRegister);
        mInputRegisterPassword = findViewById(R.id.eTxtPwdByRegister);
        mBtnRegister = findViewById(R.id.txtloginByRegister);
        mTxtForget = findViewById(R.id.txtForget);
    }

    private void setListeners() {
        mTxtGetQuickCode.setOnClickListener(this);
        mTxtloginByPhone.setOnClickListener(this);
        mTxtSendTextMsg.setOnClickListener(this);

        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mTxtForget.setOnClickListener(this);
        // Because && binds tighter than ||, this fires on an IME Send or Done action, or on an
        // Enter key-down event when an event is supplied. Returning false leaves the editor's
        // default handling in place.
        mInputLoginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    setLoginData();
                    if (isLoginOk()) {
                        login();
                    }
                }
                return false;
            }
        });
        // The registration panel submits from its verification-code field, the last input there.
        mInputVerifyCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    setRegisterData();
                    if (isRegisterOk()) {
                        register();
                    }
                }
                return false;
            }
        });
        // The quick-login panel submits from its code field.
        mInputQuickLoginCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    setQuickLoginData();
                    if (isQuickLoginOk()) {
                        quickLogin();
                    }
                }
                return false;
            }
        });
    }

    /**
     * A missing key yields 0, and 0 is also what handleLoginRegisterResult stores when the id
     * cannot be parsed, so both count as not logged in.
     */
    private void checkLogin() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = prefs.getInt("user_id", 0);
        LogUtil.w("userId", userId + "");
        if (userId > 0) {
            startActivity(new Intent(this, Index.class));
            finish();
        }
    }

    /**
     * First half of the open flip: turns layoutMain from 0 to 90 degrees. The pivot is captured
     * now, so later size changes of layoutMain do not move it.
     */
    private void initOpenAnim() {
        openAnimation = new Rotate3dAnimation(0, 90, centerX, centerY, depthZ, true);
        openAnimation.setDuration(duration);
        // setFillAfter keeps the container at 90 degrees (edge-on) until the second half starts,
        // so the panel swap is not visible.
        openAnimation.setFillAfter(true);
        openAnimation.setInterpolator(new AccelerateInterpolator());
        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel swap happens while the container is edge-on. Type 2 reveals
                // registration; otherwise the phone-code panel is shown.
                if (type == 2){
                    layoutRegister.setVisibility(View.VISIBLE);
                    layoutAccount.setVisibility(View.GONE);
                    layoutPhone.setVisibility(View.GONE);
                }else {
                    layoutRegister.setVisibility(View.GONE);
                    layoutAccount.setVisibility(View.GONE);
                    layoutPhone.setVisibility(View.VISIBLE);
                }
                // Second half of the open flip continues from 270 to 360, so the newly shown panel
                // turns into view from the opposite side.
                Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(270, 360, centerX, centerY, depthZ, false);
                rotateAnimation.setDuration(duration);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                layoutMain.startAnimation(rotateAnimation);
            }
        });
    }

    private Rotate3dAnimation closeAnimation;

    /**
     * Reverse flip: 360 to 270, swap panels, then 90 to 0. With type other than 2 it returns to
     * the account panel.
     */
    private void initCloseAnim() {
        closeAnimation = new Rotate3dAnimation(360, 270, centerX, centerY, depthZ, true);
        closeAnimation.setDuration(duration);
        closeAnimation.setFillAfter(true);
        closeAnimation.setInterpolator(new AccelerateInterpolator());
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (type == 2){
                    layoutRegister.setVisibility(View.VISIBLE);
                    layoutAccount.setVisibility(View.GONE);
                    layoutPhone.setVisibility(View.GONE);
                }else {
                    layoutRegister.setVisibility(View.GONE);
                    layoutAccount.setVisibility(View.VISIBLE);
                    layoutPhone.setVisibility(View.GONE);
                }

                Rotate3dAnimation rotateAnimation  = new Rotate3dAnimation(90, 0, centerX, centerY, depthZ, false);
                rotateAnimation.setDuration(duration);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                layoutMain.startAnimation(rotateAnimation);
            }
        });
    }

    /**
     * Entry point for every panel flip. Recomputing the centre here only affects animations built
     * on this call, because both rotations are created once, on the first click.
     */
    public void onClickView(View v) {

        centerX = layoutMain.getWidth()  / 2;
        centerY = layoutMain.getHeight() / 2;
        if (openAnimation == null) {
            initOpenAnim();
            initCloseAnim();
        }
        // Clicks are ignored while either first-half rotation is still running, so isOpen stays in
        // step with the container's orientation.
        if (openAnimation.hasStarted() && !openAnimation.hasEnded()) {
            return ;
        }
        if (closeAnimation.hasStarted() && !closeAnimation.hasEnded()) {
            return ;
        }
        if (isOpen) {
           layoutMain.startAnimation(closeAnimation);
        } else {
            layoutMain.startAnimation(openAnimation);
        }
        // The toggle and the reset happen when the flip starts, not when it ends, so the
        // submission buffer is cleared before the new panel appears.
        isOpen = !isOpen;
        resetData();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Handles every view registered with this activity in setListeners; the flip buttons use
        // their own listeners instead.
        switch (id) {
            case R.id.txtloginByPhone:
                setQuickLoginData();
                if (isQuickLoginOk()) {
                    quickLogin();
                }
                break;
            case R.id.txtForgetByPhone:
                setQuickLoginData();
                // Sending a code needs only a valid phone number, so only that field is checked
                // here.
                if (!isPhoneNumberOk(mSubmitPhone)) {
                    return;
                }
                // mCountdown equals COUNTDOWN only when no countdown is running, so this blocks
                // repeat requests until the 90-second timer resets.
                if (mCountdown == COUNTDOWN) {
                    mTDialog.show();
                    // The quick-login request passes "1" as its second argument; the registration
                    // request passes "2".
                    ApiUtil.sendTextMessage(mSubmitPhone, "1", new OnGsonObjListener() {
                        @Override
                        public void onGson(final BaseResult result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTDialog.dismiss();
                                    if (result.result == ResponseResult.SUCCESS) {
                                        Toast.makeText(MainActivity.this, "请注意查收短信", Toast.LENGTH_SHORT).show();
                                        // The countdown starts only after the server reports
                                        // success, and it runs on the quick-login panel's button.
                                        mHandler.post(mRunnableQuick);
                                    } else {
                                        Toast.makeText(MainActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    Toast.makeText(this, "请稍候再试", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txtForgetByRegister:
                setRegisterData();
                if (!isPhoneNumberOk(mSubmitPhone)) {
                    return;
                }
                if (mCountdown == COUNTDOWN) {
                    mTDialog.show();
                    ApiUtil.sendTextMessage(mSubmitPhone, "2", new OnGsonObjListener() {
                        @Override
                        public void onGson(final BaseResult result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTDialog.dismiss();
                                    if (result.result == ResponseResult.SUCCESS) {
                                        Toast.makeText(MainActivity.this, "请注意查收短信", Toast.LENGTH_SHORT).show();
                                        // Same flow as the quick-login code, but the countdown is
                                        // shown on the registration panel's send button.
                                        mHandler.post(mRunnable);
                                    } else {
                                        Toast.makeText(MainActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    Toast.makeText(this, "请稍候再试", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txtForget:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.txtlogin:
                setLoginData();
                if (isLoginOk()) {
                    login();
                }
                break;
            case R.id.txtloginByRegister:
                setRegisterData();
                if (isRegisterOk()) {
                    register();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Password login reads the phone and password untrimmed. Registration trims only the code.
     */
    private void setLoginData() {
        mSubmitPhone = mInputLoginPhone.getText().toString();
        mSubmitPassword = mInputLoginPassword.getText().toString();
    }

    private void setRegisterData() {
        mSubmitPhone = mInputRegisterPhone.getText().toString();
        mSubmitPassword = mInputRegisterPassword.getText().toString();
        mSubmitCode = mInputVerifyCode.getText().toString().trim();
    }

    private void setQuickLoginData() {
        mSubmitPhone = mInputQuickLoginPhone.getText().toString();
        mSubmitCode = mInputQuickLoginCode.getText().toString();
    }

    /**
     * Shows a toast and returns false on the first failed check: first an empty value, then a
     * failed RegexUtils.isMobileSimple match.
     */
    private boolean isPhoneNumberOk(String number) {
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!RegexUtils.isMobileSimple(number)) {
            Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean isCodeOk() {
        if (TextUtils.isEmpty(mSubmitCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Password login checks only that phone and password are non-empty, not the phone's format.
     */
    private boolean isLoginOk() {
        if (TextUtils.isEmpty(mSubmitPhone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mSubmitPassword)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Checks in order phone format, non-empty password, then non-empty code, and stops at the
     * first failure with its toast.
     */
    private boolean isRegisterOk() {
        if (!isPhoneNumberOk(mSubmitPhone)) return false;
        if (TextUtils.isEmpty(mSubmitPassword)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isCodeOk()) return false;
        return true;
    }

    private boolean isQuickLoginOk() {
        if (!isPhoneNumberOk(mSubmitPhone)) return false;
        if (!isCodeOk()) return false;
        return true;
    }

    /**
     * Each value is appended to the URL and also put into an insertion-ordered map, so Md5Data
     * sees the parameters in the same order they appear in the query. The resulting sign is
     * appended last and is not part of its own input.
     */
    private void login() {
        mTDialog.show();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/account/login", "telenumber", mSubmitPhone);
        params.put("telenumber", mSubmitPhone);
        url = StringUtil.addURLParam(url, "userPwd", mSubmitPassword);
        params.put("userPwd", mSubmitPassword);
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(params));
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        Toast.makeText(MainActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the HTTP client's background thread, so the body is read and parsed
                // here, and only the UI work goes through runOnUiThread.
                String responseText = response.body().string();
                LogUtil.w("login", responseText);
                RegisterResult parsed = null;
                try {
                    // A malformed body throws JsonParseException and leaves parsed null. That null
                    // is then reported on the UI thread as a generic failure instead of reaching
                    // handleLoginRegisterResult.
                    parsed = new Gson().fromJson(responseText, RegisterResult.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                final RegisterResult registerResult = parsed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        if (registerResult == null) {
                            Toast.makeText(MainActivity.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        handleLoginRegisterResult(registerResult);
                    }
                });
            }
        });
    }

    /**
     * Same request pattern as login, with password and code as extra parameters; the sign covers
     * phone, password and code in that order.
     */
    private void register() {
        mTDialog.show();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/account/register", "telenumber", mSubmitPhone);
        params.put("telenumber", mSubmitPhone);
        url = StringUtil.addURLParam(url, "password", mSubmitPassword);
        params.put("password", mSubmitPassword);
        url = StringUtil.addURLParam(url, "code", mSubmitCode);
        params.put("code", mSubmitCode);
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(params));
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        Toast.makeText(MainActivity.this, "注册失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                LogUtil.w("register", responseText);
                RegisterResult parsed = null;
                try {
                    parsed = new Gson().fromJson(responseText, RegisterResult.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                final RegisterResult registerResult = parsed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        if (registerResult == null) {
                            Toast.makeText(MainActivity.this, "注册失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        handleLoginRegisterResult(registerResult);
                    }
                });
            }
        });
    }

    /**
     * The helper delivers a BaseResult; only a RegisterResult instance is passed on to dismiss the
     * dialog and process the result.
     */
    private void quickLogin() {
        mTDialog.show();
        ApiUtil.quickLogin(mSubmitPhone, mSubmitCode, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                if (result instanceof RegisterResult) {
                    final RegisterResult registerResult = (RegisterResult) result;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialog.dismiss();
                            handleLoginRegisterResult(registerResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shared by all three flows: any successful result stores the user and opens Index. On failure
     * it shows the server's msg and stays on this screen.
     */
    private void handleLoginRegisterResult(RegisterResult registerResult) {
        if (registerResult.result == ResponseResult.SUCCESS) {
            Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            int userId = 0;
            // A userId that is not numeric (or is null) leaves userId at 0, which checkLogin later
            // treats as logged out.
            try {
                userId = Integer.parseInt(registerResult.userId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            editor.putInt("user_id", userId);
            // Stores the login time in epoch milliseconds next to the user id, then apply() writes
            // both asynchronously.
            editor.putLong("LOGIN_TIMESTAMP", System.currentTimeMillis());
            editor.apply();
            startActivity(new Intent(this, Index.class));
            finish();
        } else {
            Toast.makeText(this, registerResult.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears only the submission buffer; text typed into the input fields is kept.
     */
    private void resetData() {
        mSubmitPhone = "";
        mSubmitPassword = "";
        mSubmitCode = "";
    }

    private static final int COUNTDOWN = 90;
    /**
     * One counter shared by both countdown runnables, which is why a running countdown on either
     * panel blocks sending a code from the other.
     */
    private int mCountdown = COUNTDOWN;
    /**
     * Created when the activity is constructed, so it posts to the main thread and the runnables
     * can update views directly.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the value and then decrements it. From 90 the ticks show 90, 89, ..., 1. When
            // the shown value is 0, the counter becomes -1, so it resets to 90 and the label is
            // restored right away, after 91 ticks about one second apart.
            mTxtSendTextMsg.setText(String.valueOf(mCountdown--));
            if (mCountdown >= 0) {
                mHandler.postDelayed(mRunnable, 1000);
            } else {
                mCountdown = COUNTDOWN;
                mTxtSendTextMsg.setText("获取验证码");
            }
        }
    };
    private Runnable mRunnableQuick = new Runnable() {
        @Override
        public void run() {
            // Same countdown as mRunnable, but drives the quick-login panel's send button.
            mTxtGetQuickCode.setText(String.valueOf(mCountdown--));
            if (mCountdown >= 0) {
                mHandler.postDelayed(mRunnableQuick, 1000);
            } else {
                mCountdown = COUNTDOWN;
                mTxtGetQuickCode.setText("获取验证码");
            }
        }
    };
}
