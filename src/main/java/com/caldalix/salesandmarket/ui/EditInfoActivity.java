/*
 * Lets the signed-in user view and edit their profile as rows in a RecyclerView, and each row is
 * tied by its position in mList to one of the m-prefixed fields. onCreate builds the nine rows,
 * then fetches the stored profile and copies it into the fields and rows. Tapping a row opens an
 * editor activity, the date dialog or the avatar dialog. Each result comes back through
 * onActivityResult or a listener, which writes the field, refreshes the row and calls
 * updateUserInfo to send the whole profile as one signed request. A new avatar goes from camera or
 * album through UCrop and an upload before reaching that same update.
 */
package com.caldalix.salesandmarket.ui;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.UserInfoAdapter;
import com.caldalix.salesandmarket.data.bean.UserInfo;
import com.caldalix.salesandmarket.data.net.model.UserInfoModel2;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.UploadImgResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.ChangeUserInfo;
import com.caldalix.salesandmarket.util.myinterface.GetUserInfo2;
import com.caldalix.salesandmarket.util.myinterface.ImageUploadedCallback;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnViewClickListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class EditInfoActivity extends BaseActivity{
        private static final String TAG = "EditInfo";

        /**
         * Base name of the crop output file in the app's internal cache directory; the name is
         * fixed, so each crop overwrites the previous file.
         */
        private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";//相册缓存名

        private RecyclerView mRecyclerView;
        private UserInfoAdapter mAdapter;

        /**
         * Row models in display order: positions 0 to 8 are avatar, nickname, gender, birth date,
         * phone, education, industry, occupation and synopsis. onCreate, onActivityResult, the
         * date listener and handleCropResult all address rows by these indexes, so adding or
         * reordering rows means changing every index.
         */
        private List<UserInfo> mList = new ArrayList<>();

        /**
         * Shown when the birth date row is tapped; its listener writes mBirthDate, refreshes row 3
         * and saves.
         */
        private DatePickerDialog mDatePicker;//个人资料 出生年份 时间选择
        private TimePickerView pvTime;//个人资料 出生年份 时间选择

        /**
         * Bottom sheet offering camera, album or cancel for a new avatar; it is created in
         * initDatePickerDialogs, so it is null until onCreate has finished.
         */
        private TDialog mTDialogAvatar;

        private TDialog mTDialog;//加载

        //修改用户信息使用数据
        private int mUserId;
        /**
         * These fields are the values updateUserInfo sends; they start empty, or with a default
         * birth date, and are replaced by the fetched profile, where null server values become ""
         * so no request parameter is null.
         */
        private String mUserUrl = "";
        private String mNickName = "";//昵称
        /**
         * Gender code: 0 undisclosed, 1 male, 2 female; Utility.getGenderById and
         * Utility.getGenderId convert between this code and the displayed text.
         */
        private byte mSex = 0;//性别
        private String mBirthDate = "1990-01-03";//出生日期
        private String mSynopsis = "";//简介
        private String mEducation = "";//学历水平
        private String mIndustry = "";//行业
        private String mOccupation = "";//职业
        /**
         * Only displayed in row 4; updateUserInfo does not send it and no row handler edits it.
         */
        private String mCellphone = "";//联系方式

        //打开相机用到的图片信息
        private Uri mImageUri;
        /**
         * Target file for the camera; openCamera sets mImageUri to point at it, and that URI is
         * what onActivityResult passes to UCrop for request code 7.
         */
        private File mOutputImage;

        /**
         * get : 获取个人信息 成功
         * 用户ID
         * userUrl   用户头像路径
         * nickName  昵称
         * sex  性别（0 保密，1 男 2 女）
         * birthDate  出生日期（1990-01-01）
         * synopsis  个人简介
         * education  学历
         * industry  擅长行业
         * occupation  擅长职位
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_edit_info);

            // findViews must run before setLayoutManagers and setAdapters, which both use
            // mRecyclerView; setAdapters must run before the rows are added so mAdapter exists for
            // notifyDataSetChanged.
            Utility.initActionBar(this,(Toolbar) findViewById(R.id.toolbar));
            findViews();
            setLayoutManagers();
            setAdapters();

            //头像
            mList.add(new UserInfo(UserInfo.TYPE_AVATAR,"头像会用作公开资料","","",false));
            mList.add(new UserInfo(UserInfo.TYPE_TEXT_INPUT,"昵称","","",true));
            mList.add(new UserInfo(UserInfo.TYPE_TEXT_INPUT,"性别","","",false));
            mList.add(new UserInfo(UserInfo.TYPE_TEXT_INPUT,"出生年份","","",false));
            mList.add(new UserInfo(UserInfo.TYPE_TEXT_INPUT,"手机","","",false));
            mList.add(new UserInfo(UserInfo.TYPE_TEXT_INPUT,"学历","","",true));
            mList.add(new UserInfo(UserInfo.TYPE_TEXT_INPUT,"行业","","",false));
            mList.add(new UserInfo(UserInfo.TYPE_TEXT_INPUT,"职业","","",false));
            mList.add(new UserInfo(UserInfo.TYPE_TEXT_AREA,"简介","","",false));
            // The adapter holds the same mList object, so after the rows are added this call is
            // enough to draw them, still empty.
            mAdapter.notifyDataSetChanged();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Id of the signed-in user, read from default shared preferences; 0 when the key has
            // never been written.
            mUserId = sharedPreferences.getInt("user_id",0);

            // Fetches the stored profile; if userInfo is null the fields keep their defaults and
            // the rows stay blank.
            Utility.getUserInfo2(mUserId, new GetUserInfo2() {
                @Override
                public void getUserInfo(UserInfoModel2 userInfo) {
                    if(userInfo!=null){
                        mUserUrl = userInfo.userUrl==null?"":userInfo.userUrl;
                        mNickName = userInfo.nickName==null?"":userInfo.nickName;
                        mSex = userInfo.sex;
                        mBirthDate = userInfo.birthDate==null?"":userInfo.birthDate;
                        mSynopsis = userInfo.synopsis==null?"":userInfo.synopsis;
                        mEducation = userInfo.education==null?"":userInfo.education;
                        mIndustry = userInfo.industry==null?"":userInfo.industry;
                        mOccupation = userInfo.occupation==null?"":userInfo.occupation;
                        mCellphone = userInfo.telenumber==null?"":userInfo.telenumber;

                        //更新UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The avatar path is stored in the row exactly as the server
                                // returned it.
                                mList.get(0).setSrc(""+mUserUrl);
                                mList.get(1).setValue(mNickName);
                                mList.get(2).setValue(Utility.getGenderById(mSex));
                                mList.get(3).setValue(mBirthDate);
                                mList.get(4).setValue(mCellphone);
                                mList.get(5).setValue(mEducation);
                                mList.get(6).setValue(mIndustry);
                                mList.get(7).setValue(mOccupation);
                                mList.get(8).setValue(mSynopsis);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });

            // Creates the date dialog, avatar dialog and loading dialog; it runs last in onCreate,
            // so the rows are tappable only once it has finished.
            initDatePickerDialogs();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request codes: 1 nickname, 2 synopsis, 3 education, 4 industry, 5 occupation, 6
            // gender, 7 camera, 8 album, plus UCrop's own crop code. Each text branch updates its
            // field, then its row, then saves the whole profile.
            switch (requestCode) {
                case 1://获取呢称
                    if (resultCode == RESULT_OK) {
                        // The editor returns the new value under "my_data", the same key
                        // setAdapters uses to pass in the current value.
                        mNickName = data.getStringExtra("my_data");
                        mList.get(1).setValue(mNickName);
                        mAdapter.notifyDataSetChanged();
                        updateUserInfo();
                    }
                    break;
                case 2://获取简介
                    if (resultCode == RESULT_OK) {
                        mSynopsis = data.getStringExtra("my_data");
                        mList.get(8).setValue(mSynopsis);
                        mAdapter.notifyDataSetChanged();
                        updateUserInfo();
                    }
                    break;
                case 3://获取学历
                    if (resultCode == RESULT_OK) {
                        mEducation = data.getStringExtra("my_data");
                        mList.get(5).setValue(mEducation);
                        mAdapter.notifyDataSetChanged();
                        updateUserInfo();
                    }
                    break;
                case 4://获取行业
                    if (resultCode == RESULT_OK) {
                        mIndustry = data.getStringExtra("my_data");
                        mList.get(6).setValue(mIndustry);
                        mAdapter.notifyDataSetChanged();
                        updateUserInfo();
                    }
                    break;
                case 5://获取职业
                    if (resultCode == RESULT_OK) {
                        mOccupation = data.getStringExtra("my_data");
                        mList.get(7).setValue(mOccupation);
                        mAdapter.notifyDataSetChanged();
                        updateUserInfo();
                    }
                    break;
                case 6://获取性别
                    if (resultCode == RESULT_OK) {
                        String gender = data.getStringExtra("gender");
                        // The gender activity returns display text, which is turned back into the
                        // numeric code that updateUserInfo sends.
                        mSex = Utility.getGenderId(gender);
                        mList.get(2).setValue(gender);
                        mAdapter.notifyDataSetChanged();
                        updateUserInfo();
                    }
                    break;
                case 7://打开摄像头
                    if (resultCode == RESULT_OK) {
                        // The camera writes the full image to the URI given in EXTRA_OUTPUT, so
                        // the result intent is not read; mImageUri was set by openCamera before
                        // launch.
                        if(mImageUri!=null) {
                            startCropActivity(mImageUri);
                        }else{
                            Toast.makeText(this,R.string.take_picture_failed,Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 8://打开相册
                    if (resultCode == RESULT_OK) {
                        // The picker returns the chosen image as a URI in the result intent's
                        // data.
                        Uri uri = data.getData();
                        if(uri!=null){
                            startCropActivity(uri);
                        }else{
                            Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image,Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // UCrop.start launches the crop screen with this request code, and
                // handleCropResult reads the output URI from the returned intent.
                case UCrop.REQUEST_CROP:
                    if (resultCode == RESULT_OK) {
                        handleCropResult(data);
                    }
                    break;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            // Codes 7 and 8 match the ones used in takePhoto and pickPhoto; if permission is
            // denied nothing happens and no message is shown.
            switch (requestCode){
                case 7:
                    // grantResults can be empty when the permission request is interrupted, so its
                    // length is checked before index 0 is read.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    }
                    break;
                case 8:
                    if(grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openAlbum();
                    }
                    break;
                default:
                    break;
            }
        }

        private void findViews() {
            mRecyclerView = findViewById(R.id.recycler);
        }

        private void setLayoutManagers() {
            // Vertical list with a drawable divider between rows.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration itemDecoration = new DividerItemDecoration(
                    this, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_separator));
            mRecyclerView.addItemDecoration(itemDecoration);
        }

        private void setAdapters() {
            mAdapter = new UserInfoAdapter(mList);
            // The adapter reports a tapped row by its title string, so each case must match that
            // string exactly; there is no case for the phone title, so tapping that row does
            // nothing here.
            mAdapter.setChangeUserInfo(new ChangeUserInfo() {
                @Override
                public void changeUserInfo(String title) {
                    switch (title){
                        case "头像":
                            mTDialogAvatar.show();
                            break;
                        case "昵称":
                            // Each text editor gets an action constant and the current value, and
                            // its request code matches the branch in onActivityResult that stores
                            // the answer.
                            Intent intent1 = new Intent(EditInfoActivity.this,ChangeUserInfoActivity.class);
                            intent1.putExtra("my_action",ChangeUserInfoActivity.ACTION_NICKNAME);
                            intent1.putExtra("my_data",mNickName);
                            startActivityForResult(intent1,1);
                            break;
                        case "性别":
                            Intent it = new Intent(EditInfoActivity.this,ChangeGenderActivity.class);
                            it.putExtra("gender",Utility.getGenderById(mSex));
                            startActivityForResult(it, 6);
                            break;
                        case "出生年份":
                            // The dialog opens on the date it was built with, which is today's
                            // date from initDatePickerDialogs, not the stored birth date.
                            mDatePicker.show();
                            break;
                        case "学历":
                            Intent intent2 = new Intent(EditInfoActivity.this,ChangeUserInfoActivity.class);
                            intent2.putExtra("my_action",ChangeUserInfoActivity.ACTION_EDUCATION);
                            intent2.putExtra("my_data",mEducation);
                            startActivityForResult(intent2,3);
                            break;
                        case "行业":
                            Intent intent3 = new Intent(EditInfoActivity.this,ChangeUserInfoActivity.class);
                            intent3.putExtra("my_action",ChangeUserInfoActivity.ACTION_INDUSTRY);
                            intent3.putExtra("my_data",mIndustry);
                            startActivityForResult(intent3,4);
                            break;
                        case "职业":
                            Intent intent4 = new Intent(EditInfoActivity.this,ChangeUserInfoActivity.class);
                            intent4.putExtra("my_action",ChangeUserInfoActivity.ACTION_OCCUPATION);
                            intent4.putExtra("my_data",mOccupation);
                            startActivityForResult(intent4,5);
                            break;
                        case "简介":
                            Intent intent5 = new Intent(EditInfoActivity.this,ChangeUserInfoActivity.class);
                            intent5.putExtra("my_action",ChangeUserInfoActivity.ACTION_INTRO);
                            intent5.putExtra("my_data",mSynopsis);
                            startActivityForResult(intent5,2);
                            break;
                    }
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }

        private void initDatePickerDialogs(){
            Calendar c = Calendar.getInstance();
            mDatePicker = new DatePickerDialog(EditInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, hence the +1; for example year 1990, monthOfYear
                    // 0 and day 3 give "1990-01-03". Locale.US keeps the digits ASCII for the
                    // server.
                    mBirthDate = String.format(Locale.US, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                    mList.get(3).setValue(mBirthDate);
                    mAdapter.notifyDataSetChanged();
                    updateUserInfo();
                }
            },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));



            Calendar selectedDate = Calendar.getInstance();//系统当前时间
            Calendar startDate = Calendar.getInstance();
            startDate.set(2013,0,23);
            Calendar endDate = Calendar.getInstance();
            endDate.set(2019,11,28);
            //时间选择器
            pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    mBirthDate = getTime(date);
                    updateUserInfo();
                }
            })
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setLabel("", "", "", "", "", "")
                    .isCenterLabel(false)
                    .setDividerColor(Color.DKGRAY)
                    .setContentSize(21)
                    .setDate(selectedDate)
                    .setRangDate(startDate,endDate)
                    .setDecorView(null)
                    .build();

            // Full-width dialog at the bottom of the screen; only the three listed views get click
            // callbacks.
            mTDialogAvatar = new TDialog.Builder(getSupportFragmentManager())
                    .setLayoutRes(R.layout.dialog_change_avatar)
                    .setScreenWidthAspect(this,1.0f)
                    .setGravity(Gravity.BOTTOM)
                    .setDimAmount(MyNumbers.DIM)
                    .addOnClickListener(R.id.tv_open_camera,R.id.tv_open_album,R.id.tv_cancel)
                    .setOnViewClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                            switch (view.getId()){
                                case R.id.tv_open_camera:
                                    // takePhoto and pickPhoto check permission first, so the
                                    // camera or picker may open later from
                                    // onRequestPermissionsResult instead of right away.
                                    takePhoto();
                                    tDialog.dismiss();
                                    break;
                                case R.id.tv_open_album:
                                    pickPhoto();
                                    tDialog.dismiss();
                                    break;
                                case R.id.tv_cancel:
                                    tDialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .create();

            mTDialog = Utility.createTDialog(getSupportFragmentManager(),false);

        }

        private void pickPhoto(){
            // The album path asks for storage write permission with request code 8; once it is
            // granted, onRequestPermissionsResult calls openAlbum.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest
                        .permission.WRITE_EXTERNAL_STORAGE}, 8);
            }else {
                openAlbum();
            }
        }

        private void takePhoto(){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // If camera permission is missing, request it with code 7; the grant callback then
                // calls openCamera.
                ActivityCompat.requestPermissions(this, new String[]{ Manifest
                        .permission.CAMERA}, 7);
            }else {
                openCamera();
            }
        }

        private void openAlbum(){
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            startActivityForResult(intent, 8);
        }

        private void openCamera(){
            // The output file has a fixed name in the external cache; it is deleted and recreated
            // so the camera writes into an empty file. An IOException is only printed, and the
            // camera is launched anyway.
            mOutputImage = new File(getExternalCacheDir(),"output_image.jpg");
            try {
                if(mOutputImage.exists()){
                    mOutputImage.delete();
                }
                mOutputImage.createNewFile();
            }catch(IOException e){
                e.printStackTrace();
            }
            if(Build.VERSION.SDK_INT >= 24){//适配android7.0以上版本
                mImageUri = FileProvider.getUriForFile(this,
                        getString(R.string.file_provider_authorities),mOutputImage);
            }else{
                mImageUri = Uri.fromFile(mOutputImage);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,mImageUri);
            startActivityForResult(intent,7);
        }

        private void startCropActivity(@NonNull Uri uri) {

            // UCrop writes the cropped result to this file URI in the internal cache.
            Uri destinationUri = Uri.fromFile(new File(getCacheDir(), SAMPLE_CROPPED_IMAGE_NAME + ".jpg"));//UCrop.EXTRA_OUTPUT_URI

            UCrop uCrop = UCrop.of(uri, destinationUri);

            // Forces a square crop for the avatar.
            uCrop = uCrop.withAspectRatio(1, 1);//按比例裁剪

            //设置一些参数 Option
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            // Quality 20 on the 0 to 100 JPEG scale keeps the uploaded file small.
            options.setCompressionQuality(20);//影响剪切后保存的图片的大小 0~100

            uCrop.withOptions(options);

            uCrop.start(EditInfoActivity.this);//开始裁剪
        }

        private void handleCropResult(@NonNull Intent result) {
            // Null when the crop intent carries no output URI; the toast in the else branch covers
            // that case.
            Uri resultUri = UCrop.getOutput(result);
            if (resultUri != null) {
                // The cropped file's path is taken from its URI and uploaded under the form field
                // "picUrl".
                ImageUtil.uploadImage(ImageUtil.getImagePathFromUri(this,resultUri),
                        "picUrl", new ImageUploadedCallback() {
                    @Override
                    public void onImageUploaded(final UploadImgResult result) {
                        // A null upload result is dropped silently; otherwise the handling is
                        // posted to the main thread because it changes the adapter.
                        if(result!=null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the server's returned path is stored in mUserUrl
                                    // and sent as-is, while the row image gets the server base
                                    // address prefixed so it can load. Only row 0 is refreshed. An
                                    // empty data value changes nothing and shows no message.
                                    if(result.result==ResponseResult.SUCCESS){
                                        if(!TextUtils.isEmpty(result.data)){
                                            mUserUrl = result.data;
                                            mList.get(0).setSrc("http://203.0.113.10:80" + result.data);
                                            mAdapter.notifyItemChanged(0);
                                            updateUserInfo();
                                        }
                                    }else{
                                        Toast.makeText(EditInfoActivity.this,result.msg,Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                Toast.makeText(EditInfoActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 请求 修改用户信息
         * userId 用户ID
         * userUrl 用户头像路径
         * nickName 昵称
         * sex 性别（0 保密，1 男 2 女）
         * birthDate 出生日期（1990-01-01）
         * synopsis 个人简介
         * education 学历
         * industry 擅长行业
         * occupation 擅长职位
         * sign  用户请求签名
         *
         * 返回
         * result
         * msg
         * data
         */
        private void updateUserInfo(){
            // LinkedHashMap keeps insertion order, so the map passed to Md5Data iterates the
            // parameters in the same order they are appended to the URL; reordering the puts
            // changes that order.
            LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();

            String address = "http://203.0.113.10:80/api/account/updateBasic";

            // Every editable field is added to both the query string and the map on each call, so
            // one edit resends the whole profile with the current values of all the other fields.
            address = StringUtil.addURLParam(address,"userId","" + mUserId);
            params.put("userId","" + mUserId);

            address = StringUtil.addURLParam(address,"userUrl",mUserUrl);
            params.put("userUrl",mUserUrl);

            address = StringUtil.addURLParam(address,"nickName",mNickName);
            params.put("nickName",mNickName);

            address = StringUtil.addURLParam(address,"sex","" + mSex);
            params.put("sex","" + mSex);

            address = StringUtil.addURLParam(address,"birthDate",mBirthDate);
            params.put("birthDate",mBirthDate);

            address = StringUtil.addURLParam(address,"synopsis",mSynopsis);
            params.put("synopsis",mSynopsis);

            address = StringUtil.addURLParam(address,"education",mEducation);
            params.put("education",mEducation);

            address = StringUtil.addURLParam(address,"industry",mIndustry);
            params.put("industry",mIndustry);

            address = StringUtil.addURLParam(address,"occupation",mOccupation);
            params.put("occupation",mOccupation);

            // The signature covers only the nine values in the map and is appended to the URL
            // afterwards, so sign itself is not part of what is signed.
            String sign = EncryptUtil.Md5Data(params);

            address = StringUtil.addURLParam(address,"sign",sign);

            // 地址中含个人资料和签名，不写入日志
            LogUtil.w("updateUserInfo","userId=" + mUserId);
            // The request runs asynchronously; OkHttp calls back on a background thread, so the
            // toasts are posted with runOnUiThread.
            HttpUtil.sendOkHttpRequest(address, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EditInfoActivity.this, "保存失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept as a string for both logging
                    // and parsing.
                    String responseText = response.body().string();
                    LogUtil.w("updateUserInfo",responseText);
                    // A response that is not JSON is ignored without any message to the user.
                    if(Utility.isJson(responseText)){
                        Gson gson = new Gson();
                        final BaseResult baseResult = gson.fromJson(responseText,BaseResult.class);
                        // On success no toast is shown; a local broadcast with a fixed action lets
                        // other components in the app that registered for it react.
                        if(baseResult.result==ResponseResult.SUCCESS){
                            LocalBroadcastManager.getInstance(EditInfoActivity.this)
                                    .sendBroadcast(new Intent("com.caldalix.salesandmarket.RECHARGE_SUCCESS"));
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EditInfoActivity.this, baseResult.msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                }
            });
        }

        private String getTime(Date date) {
            // Formats the date with the pattern yyyy-MM-dd, for example "1990-01-03", using the
            // device's default locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(date);
        }

}
