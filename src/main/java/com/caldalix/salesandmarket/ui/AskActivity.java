/*
 * Screen where a user writes a question to a teacher and pays for it. onCreate reads the teacher
 * id and entry from the Intent and the user id from preferences. It then asks the server for the
 * teacher's details to fill mMoney and the shown price. Pressing the button copies the text and
 * the anonymity choice into fields, rejects empty content, and sends a signed request. On success,
 * a payLogId of "0" means balance payment and the app returns to the teacher page. Any other value
 * opens PayActivity for online payment.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.model.WriterDetailModel;
import com.caldalix.salesandmarket.data.net.response.AskResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.WriterDetailResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AskActivity extends BaseActivity implements View.OnClickListener{
    private CheckBox mCheckBox;
    private Button mButton;
    private TextView mTxtPrice;
    public static final String TEACHER_ID="teacher_id";
    public static final String ENTRY="entry";
    public static final String MONEY="money";
    /**
     * 0 when the TEACHER_ID extra is absent.
     */
    private int mTeacherId;
    /**
     * Filled asynchronously from the teacher details and stays 0.0 until that call succeeds;
     * submit sends whatever value it holds at click time.
     */
    private double mMoney;
    private EditText mEditText;
    private String mContent;
    private boolean mIsAnonymous;
    private int mEntry;
    private TDialog mTDialogLoading;
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask);

        Intent intent = getIntent();
        mTeacherId = intent.getIntExtra(TEACHER_ID, 0);
        // Defaults to PayActivity.ENTRY_ASK and is only passed on to PayActivity.
        mEntry=intent.getIntExtra(ENTRY,PayActivity.ENTRY_ASK);
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = sharedPreferences.getInt("user_id", 0);

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        Utility.initActionBar(this,toolbar);
        // findViews runs before the details request is sent, so mTxtPrice exists when the callback
        // posts its text update.
        findViews();
        //设置提问扣费金额的文字
        ApiUtil.getWriterDetail(mTeacherId + "", mUserId + "", new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult base) {
                if (base.result == ResponseResult.SUCCESS && base instanceof WriterDetailResult) {
                    WriterDetailResult result = (WriterDetailResult) base;
                    WriterDetailModel model = result.data;
                    if (model != null) {
                        // Written on the callback thread and later read on the UI thread by
                        // submit.
                        mMoney = model.money;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Always two decimals, e.g. 9.5 shows as ￥9.50.
                                mTxtPrice.setText("￥" + new DecimalFormat("0.00").format(mMoney));
                            }
                        });
                    }
                }
            }
        });
        setListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn:
                // Fields are re-read from the views on every tap, so validation and submit see the
                // current text and checkbox state.
                setData();
                if(isSubmitOk()){
                    submit();
                }
                break;
                default:
                    break;
        }
    }

    private void findViews() {
        mTxtPrice=(TextView)findViewById(R.id.txt_price);
        mEditText=(EditText)findViewById(R.id.editText);
        mCheckBox=(CheckBox)findViewById(R.id.checkbox);
        mButton=(Button)findViewById(R.id.btn);
        mTDialogLoading=Utility.createTDialog(getSupportFragmentManager(),false);
    }
    private void setListeners(){
        mButton.setOnClickListener(this);
    }
    /**
     * Activity中的数据配置到想问数据实体类中
     */
    private void setData(){
        mContent=mEditText.getText().toString();
        mIsAnonymous=mCheckBox.isChecked();
    }

    /**
     * 检验做想问检查完毕了，可以提交想问给大咖了
     * @return boolean类，true代表检查完毕目前没有任何不适合提交的地方，false代表检查后发现有不合适的地方，无权提交
     */
    private boolean isSubmitOk(){
        // TextUtils.isEmpty rejects only null or zero-length text, so content made of spaces
        // passes.
        if(TextUtils.isEmpty(mContent)){
            Toast.makeText(this,R.string.please_enter_content,Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 将想问提交到服务器上
     */
    private void submit() {
        // The dialog is dismissed on every callback path below: network failure, non-JSON body, or
        // a parsed result.
        mTDialogLoading.show();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Re-reads the user id instead of using mUserId; both default to 0.
        int userId = sharedPreferences.getInt("user_id", 0);
        String url = "http://203.0.113.10:80/api/question/addQuestions";
        //记录目前调用接口参数的map = key：参数的参数的名字，value：参数的值
        LinkedHashMap<String,String>map=new LinkedHashMap<>();
        //内容
        url=StringUtil.addURLParam(url,"content",mContent);
        // The map mirrors the query parameters in insertion order, and the sign added below is
        // computed from the map, not from the URL.
        map.put("content",mContent);
        //类型
        url=StringUtil.addURLParam(url,"type","2");
        map.put("type","2");
        //用户Id
        url=StringUtil.addURLParam(url,"userId",userId+"");
        map.put("userId",userId+"");
        //大咖Id
        url=StringUtil.addURLParam(url,"teacherId",mTeacherId+"");
        map.put("teacherId",mTeacherId+"");
        //是否匿名
        url=StringUtil.addURLParam(url,"isAnonymity",mIsAnonymous?"1":"0");
        // Anonymity is sent as "1" when the box is checked and "0" otherwise.
        map.put("isAnonymity",mIsAnonymous?"1":"0");
        //钱
        url=StringUtil.addURLParam(url,"money",mMoney+"");
        // Double-to-string concatenation, so 9.5 becomes "9.5" and 10 becomes "10.0".
        map.put("money",mMoney+"");
        //签名
        String sign = EncryptUtil.Md5Data(map);
        // sign is appended last and is not itself in the signed map.
        url=StringUtil.addURLParam(url,"sign",sign);
        //记录目前调用接口名称和URL的日志
        LogUtil.w("ADD_QUESTION", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the dialog closes; no message is shown and the form
                // stays open for another try.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialogLoading.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs off the UI thread, so every view change below is posted with
                // runOnUiThread.
                String result = response.body().string();
                LogUtil.w("ADD_QUESTION result",result);
                // A non-JSON body only closes the dialog.
                if (Utility.isJson(result)) {
                    final AskResult askResult = new Gson().fromJson(result, AskResult.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialogLoading.dismiss();
                            if (askResult.result == ResponseResult.SUCCESS) {
                                // Calling equals on the literal also copes with a null payLogId.
                                // Null goes to the online branch, where parseInt throws and
                                // payLogId stays 0.
                                if("0".equals(askResult.data.payLogId)){
                                    //餘額支付
                                    Toast.makeText(AskActivity.this, askResult.msg, Toast.LENGTH_SHORT).show();
                                    // Sends the recharge-success action through the local
                                    // broadcast manager so receivers registered for it can react
                                    // to the charge.
                                    Intent intent1 = new Intent("com.caldalix.salesandmarket.RECHARGE_SUCCESS");
                                    LocalBroadcastManager.getInstance(AskActivity.this).sendBroadcast(intent1);
                                    Intent intent2 = new Intent(AskActivity.this, WriterDetailActivity.class);
                                    // If a WriterDetailActivity is already in the task, CLEAR_TOP
                                    // brings it back and closes the activities above it, including
                                    // this one.
                                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent2.putExtra("writer_id", mTeacherId);
                                    startActivity(intent2);
                                }else {
                                    //在线支付
                                    int payLogId = 0;
                                    try {
                                        // A non-numeric value such as "abc" throws here, and
                                        // payLogId falls back to 0 after the stack trace is
                                        // printed.
                                        payLogId = Integer.parseInt(askResult.data.payLogId);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(AskActivity.this, PayActivity.class);
                                    intent.putExtra("entry",mEntry);
                                    intent.putExtra("amount", mMoney);
                                    intent.putExtra("pay_log_id", payLogId);
                                    intent.putExtra("teacher_id", mTeacherId);
                                    startActivity(intent);
                                    // This screen is closed, so going back from payment does not
                                    // return to the question form.
                                    finish();
                                }
                            } else {
                                Toast.makeText(AskActivity.this, askResult.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialogLoading.dismiss();
                        }
                    });
                }
            }
        });
    }
}
