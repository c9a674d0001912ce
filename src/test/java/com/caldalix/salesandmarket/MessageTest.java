package com.caldalix.salesandmarket;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.stub.State;
import com.caldalix.salesandmarket.ui.Index;
import com.caldalix.salesandmarket.ui.MessageCenter2Activity;
import com.caldalix.salesandmarket.ui.MyAskOrdinaryActivity;
import com.caldalix.salesandmarket.util.MyApplication;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Jobs 81-82: the message centre, and news by category with a news item in full. */
public class MessageTest extends AppTest {

    private static int userId(String phone) {
        State s = SERVER.state();
        synchronized (s) {
            return s.userByPhone(phone).id;
        }
    }

    /** A message as the server keeps it (table "messages"), unread. */
    private static int addMessage(int to, int from, int type, String content) {
        State s = SERVER.state();
        synchronized (s) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", to);
            row.put("fromUserId", from);
            row.put("fromUserType", from == 0 ? 0 : s.users.get(from).userType);
            row.put("type", type);
            row.put("dataId", 0);
            row.put("dataType", 0);
            row.put("content", content);
            row.put("addTime", "2024-03-01 10:00:00");
            row.put("isRead", false);
            return (Integer) s.insert("messages", row).get("id");
        }
    }

    private static int unread(int user) {
        State s = SERVER.state();
        synchronized (s) {
            return s.count("messages", r -> State.is(r, "userId", user) && !State.is(r, "isRead", true));
        }
    }

    private static boolean hasMessage(int id) {
        State s = SERVER.state();
        synchronized (s) {
            return s.count("messages", r -> State.is(r, "id", id)) > 0;
        }
    }

    /** The row view of the adapter position, after laying the list out. */
    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messageCentreListsOpensQuestionAndDeletes() {
        int me = userId("13800000001");
        int writer = userId("13800000002");
        int notice = addMessage(me, 0, 1, "您的订单已发货");
        addMessage(me, writer, 5, "李华老师回答了您的提问");
        Index index = logIn();
        TextView dot = index.findViewById(R.id.view_new_msg);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(unread(me)), dot.getText().toString());

        click(index, R.id.img_msg);
        Intent intent = nextStarted(index);
        assertEquals(MessageCenter2Activity.class.getName(), intent.getComponent().getClassName());
        MessageCenter2Activity centre = start(MessageCenter2Activity.class, intent);
        RecyclerView rv = centre.findViewById(R.id.recycler);
        waitFor(() -> rv.getAdapter().getItemCount() >= 2 && dot.getVisibility() != View.VISIBLE);
        assertEquals(0, unread(me));
        assertEquals(0, MyApplication.NOTIFICATION_ID);

        View answer = row(rv, 0);
        assertEquals("李华", text(answer, R.id.txt_name));
        assertEquals("李华老师回答了您的提问", text(answer, R.id.txt_comment));
        View noticeRow = row(rv, 1);
        assertEquals("销售与市场", text(noticeRow, R.id.txt_name));
        noticeRow.performClick();
        assertNull(org.robolectric.Shadows.shadowOf(centre).getNextStartedActivity());
        answer.performClick();
        assertEquals(MyAskOrdinaryActivity.class.getName(), nextStarted(centre).getComponent().getClassName());

        int before = rv.getAdapter().getItemCount();
        noticeRow.findViewById(R.id.imgBtnDelete).performClick();
        assertEquals("删除成功", toast());
        assertEquals(before - 1, rv.getAdapter().getItemCount());
        assertFalse(hasMessage(notice));
    }
}
