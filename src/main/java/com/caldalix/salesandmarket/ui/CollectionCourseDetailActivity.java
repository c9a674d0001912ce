/*
 * Shows the detail page of a course collection with two tabs: an intro, and a paged list of the
 * courses in the collection. From this page the user can open the teacher's page or go to order
 * confirmation. initData reads the launch extras, builds the tab titles and fragments, and
 * registers a local receiver that marks the course subscribed; onDestroy unregisters that
 * receiver. handleViews binds the header views and requests the course detail. The response
 * replaces the extra values and decides whether the subscribe view is shown and clickable.
 * subscribe() passes the fields that response filled to ConfirmCourseOrderActivity.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.model.CourseDetailModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.CourseDetailResult;
import com.caldalix.salesandmarket.ui.common.activity.TabBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.PayType;
import com.caldalix.salesandmarket.util.constant.ProductType;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;

/**
 * 合辑课程详情页
 */
public class CollectionCourseDetailActivity extends TabBaseActivity implements View.OnClickListener {

    private RoundedImageView mImg;
    private TextView mTxtFollowers;
    private TextView mTxtOriginalPrice;
    private TextView mTxtPrice;
    private TextView mTxtSubscribe;
    private TextView mTxtTeacher;
    private TextView mTxtTitle;
    /**
     * Collection id from the literal "product_id" extra; it goes to the detail request, to the
     * list tab's arguments and to the order page.
     */
    private int mOnDemandId;// 课程ID
    /**
     * Points price (jifen) from the detail response; it stays 0 until that response arrives.
     */
    private int mProductScore;
    private int mStudentNum;// 学生数
    private int mUserId;
    private int mTeacherId;// 老师ID
    private boolean mIsSubscribed; //是否已订阅
    //支付类型
    private PayType mPayType = PayType.CASH;
    private BroadcastReceiver mReceiverOnSubscribed;
    private double mPresentPrice;// 现价
    private String mTitle;// 标题
    private String mPicUrl;// 封面URL
    private String mName;
    private TDialog mTDialog;
    private RequestOptions mRequestOptions = ImageUtil.getGlideNewsOptions();

    /**
     * Extra keys callers use to pass list data; the collection id itself is read with the literal
     * "product_id" key instead.
     */
    public static final String NAME = "NAME";
    public static final String PIC_URL = "PIC_URL";
    public static final String TEACHER_ID = "TEACHER_ID";
    public static final String TITLE = "TITLE";
    public static final String STUDENT_NUM = "STUDENT_NUM";// 学生数
    public static final String PRESENT_PRICE = "PRESENT_PRICE";// 现价
    public static final String IS_SUBSCRIBED = "IS_SUBSCRIBED";

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_collection_course_detail;
    }

    @Override
    protected void initData() {
        // 0 when no user id is stored; the value is sent with the detail request and compared with
        // the teacher id to decide whether the subscribe view is shown.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);
        Intent intent = getIntent();
        mPicUrl = intent.getStringExtra(PIC_URL);
        mName = intent.getStringExtra(NAME);
        mTitle = intent.getStringExtra(TITLE);
        mStudentNum = intent.getIntExtra(STUDENT_NUM, 0);
        mPresentPrice = intent.getDoubleExtra(PRESENT_PRICE, 0);
        mIsSubscribed = intent.getBooleanExtra(IS_SUBSCRIBED, false);
        mTeacherId = intent.getIntExtra(TEACHER_ID, 0);
        // Missing extras fall back to 0 or false; a missing product_id makes the detail request
        // and the list tab both use id 0.
        mOnDemandId = intent.getIntExtra("product_id", 0);

        // Titles and fragments are paired by index, so "简介" goes with the intro fragment and
        // "合辑课程" with the list fragment; both lists are cleared first so a repeated call does not
        // add duplicate tabs.
        mTitleDataList.clear();
        mTitleDataList.add("简介");
        mTitleDataList.add("合辑课程");

        mFragmentList.clear();
        mFragmentList.add(new CourseDetailIntroFragment());

        CollectionCourseDetailCollectionListFragment collectionListFragment =
                new CollectionCourseDetailCollectionListFragment();
        // The list fragment reads the collection id from this bundle in its own initData, so the
        // arguments must be set before the fragment is used.
        Bundle bundle = new Bundle();
        bundle.putInt(CollectionCourseDetailCollectionListFragment.ON_DEMAND_ID, mOnDemandId);
        collectionListFragment.setArguments(bundle);
        mFragmentList.add(collectionListFragment);

        // When a subscription succeeds elsewhere in the app, the view switches to the subscribed
        // label and loses its click listener, so the order page cannot be opened again;
        // IS_SUBSCRIBED true is also stored in the default shared preferences.
        mReceiverOnSubscribed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTxtSubscribe.setText(R.string.subscribed);
                mTxtSubscribe.setOnClickListener(null);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                        CollectionCourseDetailActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(CollectionCourseDetailActivity.IS_SUBSCRIBED, true);
                editor.apply();
            }
        };
        // Registered with LocalBroadcastManager, so only in-process broadcasts reach it; the
        // matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mReceiverOnSubscribed, new IntentFilter("com.caldalix.salesandmarket.ON_SUBSCRIBED"));
    }

    @Override
    protected void handleViews() {
        mImg = (RoundedImageView) findViewById(R.id.img);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTxtTeacher = (TextView) findViewById(R.id.txt_teacher);
        mTxtFollowers = (TextView) findViewById(R.id.txt_followers);
        mTxtPrice = (TextView) findViewById(R.id.txt_price);
        mTxtSubscribe = (TextView) findViewById(R.id.txt_subscribe);
        mTxtOriginalPrice = (TextView) findViewById(R.id.txt_original_price);


        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);

        // Only the teacher view is wired here; the subscribe view gets its listener later, in the
        // detail callback, and only when the course is not bought.
        mTxtTeacher.setOnClickListener(this);

        // Ids are sent as strings; on a null or non-SUCCESS result the header is left unfilled and
        // the fields keep the values read from the extras.
        ApiUtil.courseDetails(mOnDemandId + "", mUserId + "", new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseObj) {
                if (baseObj != null && baseObj.result == ResponseResult.SUCCESS) {
                    CourseDetailResult courseDetailResult = (CourseDetailResult) baseObj;

                    final CourseDetailModel data = courseDetailResult.data;
                    if (data != null) {
                        // runOnUiThread runs the block at once when already on the main thread and
                        // posts it otherwise, so the views are only touched on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 有可能在Glide加载过程页面就关闭了，如果不检查，此时执行Glide加载会报错
                                if (!isDestroyed()) {
                                    Glide.with(CollectionCourseDetailActivity.this)
                                            .load("" + data.picUrl)
                                            .apply(mRequestOptions)
                                            .into(mImg);
                                }
                                mTxtTitle.setText(data.name);
                                // For example, studentNum 35, presentPrice 19.9 and jifen 200
                                // display as "35人订阅", "￥19.9" and "200积分"; the points value goes
                                // into the original-price view.
                                mTxtFollowers.setText(data.studentNum + "人订阅");
                                mTxtPrice.setText("￥" + data.presentPrice);
                                mTxtOriginalPrice.setText(data.jifen + "积分");

                                // These overwrite the values from the launch extras, so the order
                                // page gets the server's price, name, cover, teacher and points.
                                mProductScore = data.jifen;
                                mPresentPrice = data.presentPrice;
                                mName = data.name;
                                mPicUrl = data.picUrl;
                                mTeacherId = data.teacherId;
                                // Hidden when the logged-in user is the course's teacher; with no
                                // stored user (0), it hides only if teacherId is also 0.
                                mTxtSubscribe.setVisibility(mUserId == mTeacherId ? View.GONE : View.VISIBLE);
                                mPayType = data.paytype == 1 ? PayType.CASH : PayType.SCORE;

                                // isbuy above 0 means already bought: the label changes but no
                                // listener is set here.
                                if (data.isbuy > 0) {
                                    mTxtSubscribe.setText(R.string.subscribed);
                                } else {
                                    mTxtSubscribe.setText(R.string.subscribe);
                                    mTxtSubscribe.setOnClickListener(CollectionCourseDetailActivity.this);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The teacher view opens WriterDetailActivity with mTeacherId, which holds the server's
        // value once the detail has loaded and the extra's value before that.
        switch (view.getId()) {
            case R.id.txt_teacher:
                Intent intent = new Intent(this, WriterDetailActivity.class);
                intent.putExtra("writer_id", mTeacherId);
                startActivity(intent);
                break;
            case R.id.txt_subscribe:
                subscribe();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so a later broadcast no longer reaches this
        // destroyed activity's views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverOnSubscribed);
        super.onDestroy();
    }

    /**
     * Opens order confirmation as a buy-now of one on-demand product; the id is sent both as the
     * string "ids" and as the int PRODUCT_ID, and PAY_TYPE is 1 for cash and 2 for points.
     */
    private void subscribe() {
        Intent intent = new Intent(this, ConfirmCourseOrderActivity.class);
        intent.putExtra("ids", "" + mOnDemandId);
        intent.putExtra("is_home", false);
        intent.putExtra("IS_BUY_NOW", true);
        intent.putExtra("PRODUCT_TYPE", ProductType.ON_DEMAND);
        intent.putExtra("PRODUCT_ID", mOnDemandId);
        intent.putExtra("PRODUCT_IMG_URL", mPicUrl);
        intent.putExtra("PRODUCT_NAME", mName);
        intent.putExtra("PRODUCT_PRICE", mPresentPrice);
        intent.putExtra("PAY_TYPE", mPayType == PayType.CASH ? 1 : 2);
        intent.putExtra("PRODUCT_SCORE", mProductScore);

        startActivity(intent);
    }
}
