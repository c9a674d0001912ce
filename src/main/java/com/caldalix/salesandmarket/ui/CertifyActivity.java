/*
 * Collects identity-verification details in a fixed six-row list and sends them to the server.
 * Tapping a row sets mLabel and either opens an editor activity for the name, document type or ID
 * number, or shows a bottom sheet that leads to the camera or the gallery. Values that come back
 * through onActivityResult update both the fields and the list rows. Images pass through a UCrop
 * step and are then uploaded, and mLabel decides which slot keeps the returned path. Submit checks
 * that all five values are set, sends them with a signature as URL parameters, and closes the
 * screen on success.
 */
package com.caldalix.salesandmarket.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.CertifyAdapter;
import com.caldalix.salesandmarket.data.bean.Certify;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.UploadImgResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.ImageUploadedCallback;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnViewClickListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CertifyActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so they must
     * stay distinct from each other and from UCrop.REQUEST_CROP.
     */
    private static final int TYPE_TAKE_PHOTO = 0x3;
    private static final int TYPE_CHOOSE_PHOTO = 0x4;
    private static final int TYPE_REAL_NAME = 0x5;
    private static final int TYPE_CERTIFICATE_TYPE = 0x1;
    private static final int TYPE_ID_CARD_NO = 0x2;

    /**
     * Shown in row 1 and sent as documentType until the selector returns a different value.
     */
    private String mDocumentType = "二代身份证";


    private static final String SAMPLE_CROPPED_IMAGE_NAME1 = "SampleCropImage1";
    private static final String SAMPLE_CROPPED_IMAGE_NAME2 = "SampleCropImage2";
    /**
     * Label of the last tapped row. startCropActivity and handleCropResult read it to decide which
     * image slot a crop belongs to.
     */
    private String mLabel;

    private RecyclerView mRecyclerView;
    private TDialog mTDialogImg;
    private TDialog mTDialogLoading;

    /**
     * CertifyAdapter reports a tapped row through this by its label text, and setAdapters switches
     * on that text.
     */
    public interface OnItemClickListener {
        void onItemClick(String label);
    }

    private int mUserId;
    private String mRealName = "";
    private String mIdentityNumber = "";
    /**
     * Server paths returned by the uploads. They stay null until an upload succeeds, and
     * isSubmitOk requires both to be non-empty.
     */
    private String mIDPic;
    private String mOneselfPic;
    private List<Certify> mList = new ArrayList<>();

    /**
     * URI handed to the camera as EXTRA_OUTPUT. The camera writes the photo here, so
     * onActivityResult crops from this URI rather than from the result intent.
     */
    private Uri mImageUri;
    private File mOutputImage;
    private CertifyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certify);
        // Falls back to 0 when no id is stored, and submit still sends that value.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);

        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));

        findViews();
        setLayoutManagers();
        setAdapters();

        // This order fixes the row indexes that onActivityResult and the upload callback use: 0
        // name, 1 document type, 2 ID number, 3 ID-card image, 4 own photo, 5 button. Reordering
        // the rows means changing those indexes too.
        mList.add(new Certify(Certify.TYPE_LABEL_VALUE, "真实姓名", "", ""));
        mList.add(new Certify(Certify.TYPE_LABEL_VALUE_ARROW, "证件类型", "二代身份证", ""));
        mList.add(new Certify(Certify.TYPE_LABEL_VALUE, "身份证号", "", ""));
        mList.add(new Certify(Certify.TYPE_UPLOAD_IMG, "请上传身份证", "", ""));
        mList.add(new Certify(Certify.TYPE_UPLOAD_IMG, "请上传本人照", "", ""));
        mList.add(new Certify(Certify.TYPE_BUTTON, "确定", "", ""));

        // The adapter was built in setAdapters over this same list reference, so it has to be
        // notified once the list is filled.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.w("1", "1");
        switch (requestCode) {
            case TYPE_CERTIFICATE_TYPE:
                LogUtil.w("2", "2");
                if (resultCode == RESULT_OK) {
                    LogUtil.w("4", "4");
                    // Reads the result under ChangeGenderActivity's GENDER key. The value replaces
                    // both the field sent on submit and the text shown in row 1.
                    mDocumentType = data.getStringExtra(ChangeGenderActivity.GENDER);
                    mList.get(1).setValue(mDocumentType);
                    mAdapter.notifyItemChanged(1);
                }
                break;
            case TYPE_ID_CARD_NO:
                if (resultCode == RESULT_OK) {
                    // The editor returns its value under "my_data", the same key used to pass the
                    // current value in.
                    mIdentityNumber = data.getStringExtra("my_data");
                    mList.get(2).setValue(mIdentityNumber);
                    mAdapter.notifyItemChanged(2);
                }
                break;
            case TYPE_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // Null when openCamera has not run on this instance.
                    if (mImageUri != null) {
                        startCropActivity(mImageUri);
                    } else {
                        Toast.makeText(this, R.string.take_picture_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case TYPE_CHOOSE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The gallery returns the chosen image's URI as the intent data.
                    final Uri selectedUri = data.getData();
                    if (selectedUri != null) {
                        startCropActivity(selectedUri);
                    } else {
                        Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case TYPE_REAL_NAME:
                if (resultCode == RESULT_OK) {
                    mRealName = data.getStringExtra("my_data");
                    mList.get(0).setValue(mRealName);
                    mAdapter.notifyItemChanged(0);
                }
                break;
            // The cropped image is uploaded in handleCropResult.
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    handleCropResult(data);
                }
                break;
            default:
                LogUtil.w("3", "3");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 7 is requested by takePhoto and code 8 by pickPhoto. Once permission is
            // granted, the action the user chose goes ahead. On denial nothing happens.
            case 7:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    }
                }
                break;
            case 8:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openAlbum();
                    }
                }
                break;
            default:
        }
    }

    private void findViews() {

        mRecyclerView = findViewById(R.id.recycler);

        // Bottom sheet at full screen width. Camera and album each start their permission check
        // and then dismiss the sheet.
        mTDialogImg = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_change_avatar)
                .setScreenWidthAspect(this, 1f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.tv_open_camera,
                        R.id.tv_open_album,
                        R.id.tv_cancel)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        switch (view.getId()) {
                            case R.id.tv_open_camera:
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
                            default:
                        }
                    }
                })
                .create();

        // Loading dialog shown by submit and dismissed by the request callbacks.
        mTDialogLoading = Utility.createTDialog(getSupportFragmentManager(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_separator));
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    private void setAdapters() {

        mAdapter = new CertifyAdapter(mList);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(String label) {

                // Stored before the switch so the later crop and upload steps know which image row
                // started the flow. Any other row tap overwrites it.
                mLabel = label;

                switch (label) {
                    case "真实姓名":
                        Intent intent1 = new Intent(CertifyActivity.this, ChangeUserInfoActivity.class);
                        intent1.putExtra("my_action", ChangeUserInfoActivity.ACTION_REAL_NAME);
                        intent1.putExtra("my_data", mRealName);
                        startActivityForResult(intent1, TYPE_REAL_NAME);
                        break;
                    case "证件类型":
                        Intent intent2 = new Intent(CertifyActivity.this, SelectCertificateActivity.class);
                        startActivityForResult(intent2, TYPE_CERTIFICATE_TYPE);
                        break;
                    case "身份证号":
                        Intent intent = new Intent(CertifyActivity.this, ChangeUserInfoActivity.class);
                        intent.putExtra("my_action", ChangeUserInfoActivity.ACTION_ID_CARD_NO);
                        intent.putExtra("my_data", mIdentityNumber);
                        startActivityForResult(intent, TYPE_ID_CARD_NO);
                        break;
                    // Both image rows share one dialog. mLabel tells them apart later.
                    case "请上传身份证":
                    case "请上传本人照":
                        mTDialogImg.show();
                        break;
                    case "确定":
                        // isSubmitOk shows a toast for the first missing value and returns false.
                        if (isSubmitOk()) {
                            submit();
                        }
                    default:
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void pickPhoto() {
        // The gallery path asks for storage permission with code 8, and onRequestPermissionsResult
        // resumes it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    8);
        } else {
            openAlbum();
        }
    }

    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 7);
        } else {
            openCamera();
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, TYPE_CHOOSE_PHOTO);
    }

    private void openCamera() {
        // 创建File对象，用于存储拍照后的图片
        mOutputImage = new File(getExternalCacheDir(), "output_image.jpg");
        try {
            // The file is deleted and recreated so the camera writes into an empty file. An
            // IOException is only logged, and the camera is still launched.
            if (mOutputImage.exists()) {
                mOutputImage.delete();
            }
            mOutputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 24) {
            mImageUri = FileProvider.getUriForFile(this,
                    getString(R.string.file_provider_authorities), mOutputImage);
        } else {
            mImageUri = Uri.fromFile(mOutputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, TYPE_TAKE_PHOTO);
    }

    private void startCropActivity(@NonNull Uri uri) {

        String name;
        float aspectRatioX;
        float aspectRatioY;

        // For example, the ID-card row crops to SampleCropImage1.jpg at 3:2 (landscape), and any
        // other label crops to SampleCropImage2.jpg at 2:3 (portrait). Both go to the internal
        // cache dir and are overwritten on each crop.
        if ("请上传身份证".equals(mLabel)) {
            name = SAMPLE_CROPPED_IMAGE_NAME1;
            aspectRatioX = 3f;
            aspectRatioY = 2f;
        } else {
            name = SAMPLE_CROPPED_IMAGE_NAME2;
            aspectRatioX = 2f;
            aspectRatioY = 3f;
        }

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), name + ".jpg")));
        uCrop = uCrop.withAspectRatio(aspectRatioX, aspectRatioY);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);// 设置图片压缩格式
        // Quality runs from 0 to 100, so 20 keeps the uploads small.
        options.setCompressionQuality(20);// 设置图片压缩质量

        uCrop = uCrop.withOptions(options);

        // The result comes back to onActivityResult under UCrop.REQUEST_CROP.
        uCrop.start(this);
    }

    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {

            String imagePath = ImageUtil.getImagePathFromUri(this, resultUri);
            // Captures the label now so the callback fills the row that was cropped, even if
            // another row is tapped before the upload finishes.
            final String label = mLabel;

            ImageUtil.uploadImage(imagePath, "picUrl", new ImageUploadedCallback() {
                @Override
                public void onImageUploaded(final UploadImgResult result) {
                    // UI changes to the list and adapter are posted to the main thread.
                    CertifyActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.result == ResponseResult.SUCCESS) {
                                // A success with an empty path leaves the slot unchanged and shows
                                // no message.
                                if (!TextUtils.isEmpty(result.data)) {
                                    if ("请上传身份证".equals(label)) {
                                        mIDPic = result.data;
                                        // The relative path is kept for submit, and the server
                                        // origin is prefixed only for the image shown in the row.
                                        mList.get(3).setImgUrl("http://203.0.113.1:80" + result.data);
                                        mAdapter.notifyItemChanged(3);
                                    } else {
                                        mOneselfPic = result.data;
                                        mList.get(4).setImgUrl("http://203.0.113.1:80" + result.data);
                                        mAdapter.notifyItemChanged(4);
                                    }
                                }
                            } else {
                                Toast.makeText(CertifyActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            });
        } else {
            Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the values in row order and stops at the first gap, so at most one toast appears.
     */
    private boolean isSubmitOk() {
        if (TextUtils.isEmpty(mRealName)) {
            Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return false;
        }

        // mDocumentType starts non-empty, so this fails only if the selector returned an empty
        // value or no extra, in which case getStringExtra gives null.
        if (TextUtils.isEmpty(mDocumentType)) {
            Toast.makeText(this, "请选择证件类型", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(mIdentityNumber)) {
            Toast.makeText(this, "输入身份证号", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(mIDPic)) {
            Toast.makeText(this, "请上传身份证", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(mOneselfPic)) {
            Toast.makeText(this, "请上传本人照", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void submit() {
        mTDialogLoading.show();

        // LinkedHashMap keeps insertion order, so the map given to Md5Data lists the parameters in
        // the same order they are appended to the URL. The sign itself is appended last and is not
        // in the map.
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

        String url = "http://203.0.113.1:80/api/account/authentication";
        url = StringUtil.addURLParam(url, "userId", mUserId + "");
        linkedHashMap.put("userId", mUserId + "");
        url = StringUtil.addURLParam(url, "realname", mRealName);
        linkedHashMap.put("realname", mRealName);
        url = StringUtil.addURLParam(url, "documentType", mDocumentType);
        linkedHashMap.put("documentType", mDocumentType);
        url = StringUtil.addURLParam(url, "identitynumber", mIdentityNumber);
        linkedHashMap.put("identitynumber", mIdentityNumber);
        url = StringUtil.addURLParam(url, "IDpic", mIDPic);
        linkedHashMap.put("IDpic", mIDPic);
        url = StringUtil.addURLParam(url, "oneselfPic", mOneselfPic);
        linkedHashMap.put("oneselfPic", mOneselfPic);

        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(linkedHashMap));

        // OkHttp runs these callbacks on a background thread, so dialog and toast work goes
        // through runOnUiThread.
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                CertifyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialogLoading.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                // For a non-JSON body, the dialog is dismissed with no message and the screen
                // stays open.
                if (Utility.isJson(responseText)) {
                    final BaseResult result = new Gson().fromJson(responseText, BaseResult.class);
                    CertifyActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialogLoading.dismiss();
                            Toast.makeText(CertifyActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            // The server message is shown either way, and only a success closes
                            // the screen.
                            if (result.result == ResponseResult.SUCCESS) {
                                finish();
                            }
                        }
                    });
                } else {
                    CertifyActivity.this.runOnUiThread(new Runnable() {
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
