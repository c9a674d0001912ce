/*
 * Stores two kinds of local history with LitePal queries and save(): search keywords, one row per
 * exact title, and playback progress, one row per lesson id and user id. Saving playback first
 * asks the server for the lesson title, and the write then runs in savePlayHistory. Because that
 * method is synchronized, two concurrent calls cannot interleave their lookup and save.
 */
package com.caldalix.salesandmarket.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.caldalix.salesandmarket.data.db.PlayHistoryDb;
import com.caldalix.salesandmarket.data.db.SearchHistoryDb;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.LessonHourDetailResult;
import com.caldalix.salesandmarket.util.constant.PreferenceKey;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import org.litepal.crud.DataSupport;

import java.util.List;

public class DbUtil {

    /**
     * Records where the user stopped in a lesson: one row per lesson and user, refreshed on every
     * call. The lesson title comes from the lesson's detail on the server; the course title and
     * cover are the ones the player shows, saved by CourseDetailActivity. Without an answer
     * from the server an existing row keeps its title and a new one gets an empty title.
     */
    public static void savePlayHistoryByApi(final int lessonId, final int currentPosition, final int duration,
                                            final String audioUrl, final int courseId, final int userId) {
        // Ids are sent as decimal strings; the history is written only inside this callback.
        ApiUtil.getLessonDetail("" + lessonId, "" + userId, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                String lessonTitle = null;
                // A title is taken only from a successful detail result that has data; otherwise
                // it stays null, which savePlayHistory reads as unknown.
                if (baseResult instanceof LessonHourDetailResult && baseResult.result == ResponseResult.SUCCESS
                        && ((LessonHourDetailResult) baseResult).data != null) {
                    lessonTitle = ((LessonHourDetailResult) baseResult).data.title;
                }
                savePlayHistory(lessonId, currentPosition, duration, audioUrl, courseId, userId, lessonTitle);
            }
        });
    }

    public static void saveSearchHistoryWithCheck(String keyword) {
        // An exact match reuses the row, so searching the same keyword twice refreshes one row's
        // date instead of adding a row.
        List<SearchHistoryDb> list = DataSupport.where("title = ?", keyword).find(SearchHistoryDb.class);
        SearchHistoryDb history = list == null || list.isEmpty() ? new SearchHistoryDb() : list.get(0);
        history.setTitle(keyword);
        history.setDate(System.currentTimeMillis());
        history.save();
    }

    private static synchronized void savePlayHistory(int lessonId, int currentPosition, int duration,
                                                     String audioUrl, int courseId, int userId,
                                                     String lessonTitle) {
        // Lesson id and user id are matched as strings; the first match is the row that gets
        // updated.
        List<PlayHistoryDb> list = DataSupport.where("mId = ? and userId = ?", "" + lessonId, "" + userId)
                .find(PlayHistoryDb.class);
        PlayHistoryDb history;
        if (list == null || list.isEmpty()) {
            history = new PlayHistoryDb();
            history.setMId(lessonId);
            history.setUserId(userId);
            // A new row never has a null title: null becomes "". An existing row keeps its old
            // title when none arrived.
            history.setLessonTitle(lessonTitle == null ? "" : lessonTitle);
        } else {
            history = list.get(0);
            if (lessonTitle != null) {
                history.setLessonTitle(lessonTitle);
            }
        }
        Context context = MyApplication.getContext();
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Course title and image are read fresh on each save, so the row takes whatever course
            // was saved last; missing keys give "".
            history.setCourseTitle(prefs.getString(PreferenceKey.COURSE_NAME, ""));
            history.setImgUrl(prefs.getString(PreferenceKey.COURSE_IMG_URL, ""));
        } else if (history.getCourseTitle() == null) {
            history.setCourseTitle("");
            history.setImgUrl("");
        }
        // Position, duration, URL, course and date are overwritten on every call, whether the row
        // is new or old.
        history.setCourseId(courseId);
        history.setAudioUrl(audioUrl);
        history.setCurrentPosition(currentPosition);
        history.setDuration(duration);
        history.setDate(System.currentTimeMillis());
        history.save();
    }
}
