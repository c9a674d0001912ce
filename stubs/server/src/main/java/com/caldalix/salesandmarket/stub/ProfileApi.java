// Profile endpoints of the API server stand-in: picture uploads, the basic profile, real-name certification.
package com.caldalix.salesandmarket.stub;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads are kept in State and served under /files/upload/. Certification requests are rows of
 * table "certifications" {userId, realname, documentType, identitynumber, IDpic, oneselfPic,
 * status (0 waiting for review, 1 passed, 2 refused), addTime}.
 */
final class ProfileApi {

    static final int CERTIFY_WAITING = 0;
    static final int CERTIFY_PASSED = 1;

    private static final String[] DOCUMENT_TYPES = {"二代身份证"};
    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dX]");
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern OWN_FILE = Pattern.compile("^(?:https?://[^/]+)?(/files/.+)$");
    private static final int SYNOPSIS_MAX = 200;

    private ProfileApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("account/uploadPic", ProfileApi::uploadPicture);
        routes.put("account/updateBasic", ProfileApi::updateBasic);
        routes.put("account/authentication", ProfileApi::certify);
    }

    /**
     * Keeps the file of field picUrl (pictures, and recorded answers too). The data is the path on
     * this host, left relative: the app puts its own host before it.
     */
    private static Map<String, Object> uploadPicture(Call c) {
        Call.Upload upload = c.files.get("picUrl");
        if (upload == null) throw new ApiError("请选择要上传的文件");
        if (upload.bytes.length == 0) throw new ApiError("文件为空");
        Map<String, Object> m = Reply.ok("上传成功", c.state.keepUpload(upload));
        m.put(Reply.RELATIVE, true);
        return m;
    }

    /** Saves every field the app sends; a picture of this host is kept as its relative path. */
    private static Map<String, Object> updateBasic(Call c) {
        User u = c.user();
        String nickName = c.required("nickName", "昵称不能为空");
        int sex = c.integer("sex", 0);
        if (sex < 0 || sex > 2) throw new ApiError("性别不正确");
        String synopsis = c.str("synopsis");
        if (synopsis.length() > SYNOPSIS_MAX) throw new ApiError("简介不能超过" + SYNOPSIS_MAX + "个字");
        String birthDate = c.has("birthDate") ? birthDate(c.str("birthDate")) : "";
        u.nickName = nickName;
        u.sex = (byte) sex;
        u.birthDate = birthDate;
        u.synopsis = synopsis;
        u.education = c.str("education");
        u.industry = c.str("industry");
        u.occupation = c.str("occupation");
        if (c.has("userUrl")) u.userUrl = ownPath(c.str("userUrl"));
        return Reply.ok("修改成功", null);
    }

    /** "1990-5-3" as "1990-05-03"; refuses a date that does not exist or lies ahead. */
    private static String birthDate(String text) {
        Matcher m = DATE.matcher(text);
        if (!m.matches()) throw new ApiError("出生日期格式不正确");
        int year = Integer.parseInt(m.group(1));
        int month = Integer.parseInt(m.group(2));
        int day = Integer.parseInt(m.group(3));
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setLenient(false);
        cal.clear();
        try {
            cal.set(year, month - 1, day);
            cal.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            throw new ApiError("出生日期不正确");
        }
        if (cal.getTimeInMillis() > System.currentTimeMillis()) throw new ApiError("出生日期不正确");
        return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
    }

    private static String ownPath(String url) {
        Matcher m = OWN_FILE.matcher(url);
        return m.matches() ? m.group(1) : url;
    }

    /** One request per user waits for review; the pictures must be files uploaded here. */
    private static Map<String, Object> certify(Call c) {
        final User u = c.user();
        String realname = c.required("realname", "请输入真实姓名");
        String documentType = c.required("documentType", "请选择证件类型");
        boolean known = false;
        for (String type : DOCUMENT_TYPES) known |= type.equals(documentType);
        if (!known) throw new ApiError("不支持该证件类型");
        String number = c.required("identitynumber", "请输入身份证号").toUpperCase(Locale.ROOT);
        if (!validIdNumber(number)) throw new ApiError("身份证号不正确");
        String idPic = uploaded(c, "IDpic", "请上传身份证");
        String oneselfPic = uploaded(c, "oneselfPic", "请上传本人照");
        for (Map<String, Object> row : c.state.table("certifications")) {
            if (!State.is(row, "userId", u.id)) continue;
            if (State.is(row, "status", CERTIFY_WAITING)) throw new ApiError("认证资料正在审核中，请耐心等待");
            if (State.is(row, "status", CERTIFY_PASSED)) throw new ApiError("您已通过认证");
        }
        c.state.insert("certifications", Reply.obj("userId", u.id, "realname", realname,
                "documentType", documentType, "identitynumber", number, "IDpic", idPic,
                "oneselfPic", oneselfPic, "status", CERTIFY_WAITING, "addTime", Courses.now()));
        return Reply.ok("提交成功，请等待审核", null);
    }

    private static String uploaded(Call c, String name, String msgWhenMissing) {
        String path = ownPath(c.required(name, msgWhenMissing));
        if (!path.startsWith("/files/") || c.state.upload(path.substring("/files/".length())) == null) {
            throw new ApiError(msgWhenMissing);
        }
        return path;
    }

    /** 18 characters whose last one is the GB 11643 check character of the first 17. */
    private static boolean validIdNumber(String number) {
        if (!ID_NUMBER.matcher(number).matches()) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (number.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == number.charAt(17);
    }
}
