package com.caldalix.salesandmarket.ui;

import com.netease.LSMediaCapture.lsMediaCapture;

import java.io.Serializable;

/**
 * Holder of the push options that WriterStreamingLessonListActivity fills in and hands to
 * LiveStreamingActivity in the "data" extra. Nothing starts this class as a screen.
 */
public class WriterStreamingListActivity {

    public static class PublishParam implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Push URL of the lesson's channel (the pushUrl of its vcloudChannel JSON).
         */
        public String pushUrl;
        /**
         * Local file the pusher may also record to.
         */
        public String recordPath;
        /**
         * AUDIO pushes sound only; AV pushes the camera picture and sound.
         */
        public lsMediaCapture.StreamType streamType = lsMediaCapture.StreamType.AV;
        public boolean frontCamera = true;
    }
}
