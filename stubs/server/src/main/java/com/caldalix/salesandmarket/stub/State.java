// What the API server stand-in remembers while it runs: users, SMS codes, and the rows of each area.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Callers hold the lock on this object (ApiServer does so around every endpoint). Rows of the
 * areas live in named tables of maps whose keys are the app's field names, so they serialize as-is.
 */
public final class State {

    static final long SMS_VALID_MILLIS = 10 * 60 * 1000;

    private static final class Sms {
        final String code;
        final long sentAt;

        Sms(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Sms> mSms = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> mTables = new HashMap<>();
    private final Map<String, Integer> mNextIds = new HashMap<>();
    private final Map<String, Integer> mCounters = new HashMap<>();
    private final Map<String, Call.Upload> mUploads = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextUserId = 1001;

    State(Catalogue catalogue) {
        for (JsonObject seed : catalogue.items("users")) {
            if (seed.has("id")) mNextUserId = Math.max(mNextUserId, seed.get("id").getAsInt());
            User u = addUser(seed.get("telenumber").getAsString(), str(seed, "password"));
            if (seed.has("nickName")) u.nickName = str(seed, "nickName");
            if (seed.has("sex")) u.sex = seed.get("sex").getAsByte();
            if (seed.has("userUrl")) u.userUrl = str(seed, "userUrl");
            if (seed.has("birthDate")) u.birthDate = str(seed, "birthDate");
            if (seed.has("industry")) u.industry = str(seed, "industry");
            if (seed.has("occupation")) u.occupation = str(seed, "occupation");
            if (seed.has("education")) u.education = str(seed, "education");
            if (seed.has("synopsis")) u.synopsis = str(seed, "synopsis");
            if (seed.has("userType")) u.userType = seed.get("userType").getAsInt();
            if (seed.has("balance")) u.balance = seed.get("balance").getAsDouble();
            if (seed.has("accountJF")) u.accountJF = seed.get("accountJF").getAsDouble();
        }
        Wallet.seed(this, catalogue);
        QuestionApi.seed(this, catalogue);
        WriterApi.seed(this, catalogue);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public User addUser(String telenumber, String password) {
        User u = new User(mNextUserId++, telenumber);
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    public User userByPhone(String telenumber) {
        for (User u : users.values()) {
            if (u.telenumber.equals(telenumber)) return u;
        }
        return null;
    }

    /** Makes, keeps and prints a new 6-digit code for this phone and type; returns it. */
    String sendSms(String phone, int type) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSms.put(phone + "#" + type, new Sms(code, System.currentTimeMillis()));
        System.out.println("[api-server] SMS to " + phone + " (type " + type + "): " + code);
        return code;
    }

    String smsCode(String phone, int type) {
        Sms sms = mSms.get(phone + "#" + type);
        return sms == null ? null : sms.code;
    }

    /** Refuses a missing, expired or wrong code; a right one is used up. */
    void useSms(String phone, int type, String code) {
        if (code == null || code.isEmpty()) throw new ApiError("请输入验证码");
        Sms sms = mSms.get(phone + "#" + type);
        if (sms == null) throw new ApiError("请先获取验证码");
        if (System.currentTimeMillis() - sms.sentAt > SMS_VALID_MILLIS) {
            mSms.remove(phone + "#" + type);
            throw new ApiError("验证码已过期，请重新获取");
        }
        if (!sms.code.equals(code)) throw new ApiError("验证码错误");
        mSms.remove(phone + "#" + type);
    }

    /** The named table's rows, oldest first; an absent table is created empty. */
    public List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = mTables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            mTables.put(name, rows);
        }
        return rows;
    }

    /** Adds the row to the table under a new "id" (1, 2, ... per table) and returns it. */
    public Map<String, Object> insert(String table, Map<String, Object> row) {
        int id = mNextIds.containsKey(table) ? mNextIds.get(table) : 1;
        mNextIds.put(table, id + 1);
        row.put("id", id);
        table(table).add(row);
        return row;
    }

    public int count(String table, Predicate<Map<String, Object>> which) {
        int n = 0;
        for (Map<String, Object> row : table(table)) {
            if (which.test(row)) n++;
        }
        return n;
    }

    /** Whether the row's field holds value, compared as text. */
    static boolean is(Map<String, Object> row, String field, Object value) {
        return String.valueOf(row.get(field)).equals(String.valueOf(value));
    }

    /** Keeps an uploaded file and returns its relative URL ("/files/upload/N.ext"), served by ApiServer. */
    String keepUpload(Call.Upload upload) {
        String ext = Media.extension(upload.fileName);
        String name = "upload/" + (mUploads.size() + 1) + (ext.isEmpty() ? "" : "." + ext);
        mUploads.put(name, upload);
        return "/files/" + name;
    }

    Call.Upload upload(String name) {
        return mUploads.get(name);
    }

    /** Adds one to a named counter (e.g. an article's hits) and returns the new value. */
    int bump(String counter, int start) {
        int n = (mCounters.containsKey(counter) ? mCounters.get(counter) : start) + 1;
        mCounters.put(counter, n);
        return n;
    }
}
