/*
 * Records a spoken answer to a question and submits it. onCreate reads the question id and the
 * stored user id, then asks for microphone and storage permissions and closes the screen if any is
 * refused. Tapping the play icon switches between record() and stop(), with mState tracking which
 * one is active. The save menu item stops any running recording, uploads the file through
 * ImageUtil, then passes the upload result to ApiUtil.answerQuestion. When the answer succeeds, a
 * local broadcast tells other screens to refresh, and the screen closes after any reply.
 */
package com.caldalix.salesandmarket.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.UploadImgResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.ImageUploadedCallback;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceAnswerActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView mIconPlay;

    /**
     * Non-null only from a started recording until the release in stop(), in onDestroy or in
     * record()'s error path.
     */
    private MediaRecorder mRecorder;

    /**
     * Null until record() runs in this activity, so a file left over from an earlier session is
     * never uploaded.
     */
    private File soundFile;

    public static final String QUESTION_ID = "QUESTION_ID";

    private int mQuestionId;

    private static final int STATE_RECORDING = 1;
    private static final int STATE_PAUSED = 2;

    /**
     * Starts as paused, so the first tap begins recording.
     */
    private int mState = STATE_PAUSED;

    private TDialog mTDialogLoading;

    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_answer);

        // 0 when the caller did not pass QUESTION_ID.
        mQuestionId = getIntent().getIntExtra(QUESTION_ID, 0);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = pref.getInt("user_id", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionList.isEmpty()) {
            // Both missing permissions are asked for in one request with code 1, the code
            // onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        }

        findViews();
        setListeners();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.icon_play) {
            if (mState == STATE_PAUSED) {
                record();
            } else if (mState == STATE_RECORDING) {
                stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (soundFile != null && soundFile.exists()) {
            if (mRecorder != null) {
                // Stops a recording that is still running when the screen closes, so the
                // microphone is released.
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // An empty result means the request was interrupted. It is treated like a denial, as
            // is any single refused permission.
            if (grantResults.length > 0) {
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        finish();
                        return;
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the change_user_info menu, whose save item starts the upload below.
        getMenuInflater().inflate(R.menu.change_user_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // Stopping first finishes writing the file before it is uploaded.
            if (mState == STATE_RECORDING) {
                stop();
            }

            if (isUploadOk()) {
                mTDialogLoading.show();

                // The audio file goes through the image upload helper under the form field name
                // picUrl. The data value of its result is then passed on to answerQuestion.
                ImageUtil.uploadImage(soundFile.getAbsolutePath(), "picUrl", new ImageUploadedCallback() {
                    @Override
                    public void onImageUploaded(final UploadImgResult uploadImgResult) {
                        if (uploadImgResult.result == ResponseResult.SUCCESS) {

                            ApiUtil.answerQuestion("" + mQuestionId, "", "1", uploadImgResult.data, "" + mUserId, new OnGsonObjListener() {
                                @Override
                                public void onGson(final BaseResult baseResult) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The broadcast is sent only on success, but the
                                            // dialog dismissal, the server message toast and
                                            // finish() happen for every reply.
                                            if (baseResult.result == ResponseResult.SUCCESS) {
                                                LocalBroadcastManager.getInstance(VoiceAnswerActivity.this).sendBroadcast(new Intent("com.caldalix.salesandmarket.ASKS_ASK_ME_REFRESH"));
                                            }

                                            mTDialogLoading.dismiss();

                                            Toast.makeText(VoiceAnswerActivity.this, baseResult.msg, Toast.LENGTH_SHORT).show();

                                            finish();
                                        }
                                    });
                                }
                            });
                        } else {
                            // After a failed upload the screen stays open and the file stays on
                            // disk, so the user can save again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTDialogLoading.dismiss();

                                    Toast.makeText(VoiceAnswerActivity.this, uploadImgResult.msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        mIconPlay = (IconTextView) findViewById(R.id.icon_play);

        mTDialogLoading = Utility.createTDialog(getSupportFragmentManager(), false);
    }

    private void setListeners() {
        mIconPlay.setOnClickListener(this);
    }

    private void record() {

        // Recording needs mounted external storage because the output file is written there.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD卡不存在，请插入SD卡", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // State and icon are set before the recorder is built; the catch block reverts both if
            // any step fails.
            mState = STATE_RECORDING;
            mIconPlay.setText("{icon-paused}");

            // The file name is fixed, so each recording overwrites the previous one.
            soundFile = new File(Environment.getExternalStorageDirectory().getCanonicalFile() + "/sound.amr");
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, output format, encoder, output file,
            // then prepare() before start(). Setting them out of order throws
            // IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(soundFile.getAbsolutePath());

            LogUtil.w("soundFile", soundFile.getAbsolutePath());

            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mState = STATE_PAUSED;
            mIconPlay.setText("{icon-play-solid}");
            // Released here so a half-configured recorder does not keep holding the microphone.
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    private void stop() {
        // Does nothing, and leaves mState as it is, when no file exists yet or no recorder is
        // active.
        if (soundFile != null && soundFile.exists()) {
            if (mRecorder != null) {
                mState = STATE_PAUSED;
                mIconPlay.setText("{icon-play-solid}");

                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    private boolean isUploadOk() {
        // Checks only that the file exists, not its length.
        if (soundFile != null && soundFile.exists()) {
            return true;
        } else {
            Toast.makeText(this, "没有录音文件", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
