/*
 * A bound service that plays a list of audio sources through one MediaPlayer and is controlled
 * through MyBinder. A client binds and hands over the list with setMusicList. It then loads a
 * track with initMusicList, or with RefreshMusic, positonMusic, nextMusic or previousMusic, which
 * also start playback. After that it uses playMusic, pauseMusic and seekToPositon. mCurrentIndex
 * records which list entry was loaded last, and mPrepared records whether that load succeeded;
 * playMusic starts only when it is true. closeMedia and onDestroy release the player and set it to
 * null, and after that only RefreshMusic creates a new one.
 */
package com.caldalix.salesandmarket.util.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.caldalix.salesandmarket.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaService extends Service {
    private static final String TAG = "MediaService";
    /**
     * Every onBind returns this same instance, so all bound clients share one player.
     */
    private MyBinder mBinder = new MyBinder();//创建实现自IMusic的MyBinder对象
    /**
     * Index into MusicList of the last track loaded by the navigation methods; nextMusic and
     * previousMusic move it by one.
     */
    private int mCurrentIndex = 0;// pos,POSITION

    // 自定义播放的歌曲,String数组
    private String[] musicPath = {
            Environment.getExternalStorageDirectory() + "/files/bgm.mp3",
            "http://203.0.113.10:857/555/audio/test03.mp3",
            Environment.getExternalStorageDirectory() + "/files/bgm.mp3",
            Environment.getExternalStorageDirectory() + "/files/bgm.mp3",
    };//数组用于报存歌曲数据

    // 自定义的模拟播放的歌曲的SD卡路径，String集合 手机中的音乐文件
    // (/storage/emulated/ 0/netease/cloudmusic/ Music /~.mp3)
    private List MusicList = new ArrayList();//需要播放的Music集合,后期可以实时改变这个List的内容,可以从本地获取,或者联网获取

    // 自定义MediaPlayer用来播放Music
    public MediaPlayer mMediaPlayer = new MediaPlayer();//也是run的就是这个播放类

    // True only after the last iniMediaPlayerFile call prepared a source successfully.
    private boolean mPrepared = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Releasing frees the native player resources. Setting the field to null makes the
        // null-checked binder methods skip it afterwards.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * 设置资源，准备阶段
     */
    private void iniMediaPlayerFile(int pos) {
        // Cleared first so that a skipped or failed load leaves playMusic unable to start.
        mPrepared = false;
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // An empty list, a position out of range (such as 4 with four entries, or -1) or an
            // empty entry loads nothing and leaves mPrepared false.
            if (!MusicList.isEmpty() && pos >= 0 && pos <= MusicList.size() - 1) {
                String str = (String) MusicList.get(pos);
                LogUtil.w("current playing", str);
                if (!TextUtils.isEmpty(str)) {
                    mMediaPlayer.setDataSource(str);
                    // prepare() blocks until the local file or URL is ready. An IOException skips
                    // the mPrepared assignment.
                    mMediaPlayer.prepare();
                    mPrepared = true;
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "设置资源，准备阶段出错");
            e.printStackTrace();
        }
    } // end 设置资源，准备阶段

    /**
     * 创建IBinder对象，用来实现IMusic的方法
     */
    public class MyBinder extends Binder implements IMusic {
        /**
         * 如果MediaPlayer不是播放状态，则start()
         */
        @Override
        public void playMusic() {
            // Does nothing when the last load did not prepare a track or when playback is already
            // running.
            if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        }

        /**
         * 如果MediaPlayer在播放状态，则pause()
         */
        @Override
        public void pauseMusic() {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }

        /**
         * 如果MediaPlayer不是播放状态，则iniMediaPlayerFile(mCurrentIndex)
         */
        @Override
        public void resetMusic() {
            // Reloads track mCurrentIndex only while not playing; a playing track is left alone.
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                // reset() returns the player to the idle state, which setDataSource needs before
                // it can take a new source.
                mMediaPlayer.reset();
                iniMediaPlayerFile(mCurrentIndex);// 对应的播放ArrayList
            }
        }

        /**
         * 停止播放的MediaPlayer的没去，完整来说就是释放掉资源，这样资源就可以被其他程序重新利用，特别是播放器资源
         */
        @Override
        public void closeMedia() {
            if (mMediaPlayer != null) {
                // Afterwards only RefreshMusic makes a usable player again, and the null-checked
                // methods do nothing.
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        /**
         * 歌曲的自动播放，当在集合范围内时，mCurrentIndex加1 ，并且初始化本地或网络文件，并且播放
         */
        @Override
        public void nextMusic() {
            // Moves only within bounds; on the last track, for example mCurrentIndex=3 of 4, nothing happens.
            if (mMediaPlayer != null && mCurrentIndex + 1 < MusicList.size() && mCurrentIndex >= 0) {
                // Loads the next entry before advancing the index. For example, index 1 of 4 loads
                // entry 2 and becomes 2. The index moves even if the load fails, and playMusic
                // then stays idle because mPrepared is false.
                mMediaPlayer.reset();
                iniMediaPlayerFile(mCurrentIndex + 1);// 播放下一首
                mCurrentIndex += 1;
                playMusic();
            }
        }

        /**
         * 歌曲的自动播放，当在集合范围内时，mCurrentIndex减1 ，并且初始化本地或网络文件，并且播放
         */
        @Override
        public void previousMusic() {
            // mCurrentIndex > 0 stops the first track from stepping back to -1.
            if (mMediaPlayer != null && mCurrentIndex < MusicList.size() && mCurrentIndex > 0) {
                // From index 2 this loads entry 1, sets the index to 1 and starts playback if the
                // track prepared.
                mMediaPlayer.reset();
                iniMediaPlayerFile(mCurrentIndex - 1);
                mCurrentIndex -= 1;
                playMusic();
            }
        }

        /**
         * 返回播放文件的总时长
         *
         * @return 返回播放文件的总时长
         */
        public int getDuration() {
            // Returns 0 until playback passes 1 ms; right after prepare the position is 0, so the
            // duration reads 0.
            if (mMediaPlayer != null && mMediaPlayer.getCurrentPosition() > 1) {
                return mMediaPlayer.getDuration();
            }
            return 0;
        }

        /**
         * 返回当前的播放位置
         *
         * @return 当前的播放位置
         */
        public int getPlayPosition() {
            if (mMediaPlayer != null) {
                // The position is in milliseconds, as MediaPlayer reports it.
                return mMediaPlayer.getCurrentPosition();
            }
            return 0;
        }

        /**
         * 设置从dag开始播放的部分，从哪里开始播放
         *
         * @param msec 开始播放的位置
         */
        public void seekToPositon(int msec) {
            if (mMediaPlayer != null) {
                // msec counts milliseconds from the start of the loaded track.
                mMediaPlayer.seekTo(msec);
            }
        }

        /**
         * 设置播放的集合
         *
         * @param musicList 设置的集合
         */
        public void setMusicList(List musicList) {
            // The list is kept by reference; mCurrentIndex restarts at 0 and the player goes back to idle, so
            // a file must be loaded before playing.
            MusicList = musicList;
            mCurrentIndex = 0;
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
        }

        /**
         * 初始化music对象，主要是对资源的初始化功能，指向respos位置的MUSICLIST数据
         *
         * @param respos 需要初始化的资源的对应位置
         */
        public void initMusicList(int respos) {
            LogUtil.w("initMusicList", "index: " + respos);
            // Sets the index without a bounds check, and playback is not started here; call
            // playMusic afterwards.
            mCurrentIndex = respos;
            iniMediaPlayerFile(respos);
        }

        /**
         * 刷新音乐资源（更新这个类mMediaPlayer中的资源，而不是关闭，再开启）
         *
         * @param respos 刷新音乐资源换成集合中的respos位置的音乐资源
         */
        public void RefreshMusic(int respos) {
            // Replaces the player with a fresh instance, which also works after closeMedia has set
            // the field to null.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            LogUtil.w("RefreshMusic", "" + respos);
            mMediaPlayer.reset();
            iniMediaPlayerFile(respos);
            mCurrentIndex = respos;
            playMusic();
        }

        /**
         * 指向修改集合中的指定的资源进行播放
         *
         * @param pos 指定的位置
         */
        public void positonMusic(int pos) {
            // A negative pos passes this check, but iniMediaPlayerFile then loads nothing, so
            // playMusic does not start.
            if (mMediaPlayer != null && pos < MusicList.size() && mCurrentIndex >= 0) {
                mMediaPlayer.reset();
                iniMediaPlayerFile(pos);
                mCurrentIndex = pos;
                playMusic();
            }
        }
    }

}
