// account/* endpoints of the API server stand-in: sign-in, SMS codes, passwords, user info.
package com.caldalix.salesandmarket.stub;

import java.util.Map;

/**
 * getUserMsg counts rows that other areas add to State tables: follows, questions, watches and
 * rewards (userId = the ordinary user, teacherId = the writer), orders (userId, paystatus 1 = paid),
 * vouchers and coupons (userId, used).
 */
final class AccountApi {

    static final int SMS_QUICK_LOGIN = 1;
    static final int SMS_REGISTER = 2;
    static final int SMS_PASSWORD = 3;

    private AccountApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("account/sendMessage", AccountApi::sendMessage);
        routes.put("account/login", AccountApi::login);
        routes.put("account/quickLogin", AccountApi::quickLogin);
        routes.put("account/register", AccountApi::register);
        routes.put("account/fogotPassword", AccountApi::forgotPassword);
        routes.put("account/updatePwd", AccountApi::updatePassword);
        routes.put("account/selUserBasic", AccountApi::userBasic);
        routes.put("account/getUserMsg", AccountApi::userMessage);
    }

    private static Map<String, Object> sendMessage(Call c) {
        String phone = c.phone("telenumber");
        int type = c.integer("type", 0);
        User user = c.state.userByPhone(phone);
        if (type == SMS_REGISTER && user != null) throw new ApiError("该手机号已注册，请直接登录");
        if (type == SMS_PASSWORD && user == null) throw new ApiError("该手机号尚未注册");
        if (type != SMS_QUICK_LOGIN && type != SMS_REGISTER && type != SMS_PASSWORD) {
            throw new ApiError("短信类型错误");
        }
        c.state.sendSms(phone, type);
        return Reply.ok("验证码已发送", null);
    }

    private static Map<String, Object> login(Call c) {
        String phone = c.phone("telenumber");
        String password = c.raw("userPwd");
        if (password.isEmpty()) throw new ApiError("请输入密码");
        User user = c.state.userByPhone(phone);
        if (user == null) throw new ApiError("该手机号尚未注册");
        if (user.password == null) throw new ApiError("该账号尚未设置密码，请使用验证码登录");
        if (!user.password.equals(password)) throw new ApiError("密码错误");
        return Reply.ok("登录成功", String.valueOf(user.id));
    }

    /** Signs in with an SMS code; an unknown phone gets a new account without a password. */
    private static Map<String, Object> quickLogin(Call c) {
        String phone = c.phone("telenumber");
        c.state.useSms(phone, SMS_QUICK_LOGIN, c.str("code"));
        User user = c.state.userByPhone(phone);
        if (user == null) user = c.state.addUser(phone, null);
        return Reply.ok("登录成功", String.valueOf(user.id));
    }

    private static Map<String, Object> register(Call c) {
        String phone = c.phone("telenumber");
        String password = checkNewPassword(c.raw("password"));
        if (c.state.userByPhone(phone) != null) throw new ApiError("该手机号已注册，请直接登录");
        c.state.useSms(phone, SMS_REGISTER, c.str("code"));
        User user = c.state.addUser(phone, password);
        return Reply.ok("注册成功", String.valueOf(user.id));
    }

    /** Checks the code; the answer's data is the user id, and the next updatePwd needs no old password. */
    private static Map<String, Object> forgotPassword(Call c) {
        String phone = c.phone("telenumber");
        User user = c.state.userByPhone(phone);
        if (user == null) throw new ApiError("该手机号尚未注册");
        c.state.useSms(phone, SMS_PASSWORD, c.str("code"));
        user.resetAllowed = true;
        return Reply.ok("验证成功", user.id);
    }

    private static Map<String, Object> updatePassword(Call c) {
        User user = c.user();
        String oldPassword = c.raw("oldPwd");
        String newPassword = checkNewPassword(c.raw("newPwd"));
        if (c.raw("confirmNewPwd").isEmpty()) throw new ApiError("请输入确认密码");
        if (!newPassword.equals(c.raw("confirmNewPwd"))) throw new ApiError("两次输入的密码不一致");
        if (user.password != null) {
            if (oldPassword.isEmpty()) {
                if (!user.resetAllowed) throw new ApiError("请输入旧密码");
            } else if (!oldPassword.equals(user.password)) {
                throw new ApiError("旧密码错误");
            } else if (newPassword.equals(oldPassword)) {
                throw new ApiError("新密码与旧密码重复");
            }
        }
        user.password = newPassword;
        user.resetAllowed = false;
        return Reply.ok("密码修改成功", null);
    }

    private static String checkNewPassword(String password) {
        if (password.isEmpty()) throw new ApiError("请输入密码");
        if (password.length() < 6 || password.length() > 20) throw new ApiError("密码长度应为6-20位");
        return password;
    }

    /** UserInfoModel. */
    private static Map<String, Object> userBasic(Call c) {
        User u = c.user();
        return Reply.ok(Reply.obj("userId", u.id, "userUrl", u.userUrl, "nickName", u.nickName, "sex", u.sex,
                "birthDate", u.birthDate, "industry", u.industry, "occupation", u.occupation,
                "education", u.education, "synopsis", u.synopsis));
    }

    /** UserInfoModel2: a writer's counters count other users' rows about them, an ordinary user's their own. */
    private static Map<String, Object> userMessage(Call c) {
        final User u = c.user();
        State s = c.state;
        final String side = u.userType == 2 ? "teacherId" : "userId";
        Map<String, Object> m = Reply.obj(
                "followCount", s.count("follows", r -> State.is(r, side, u.id)),
                "buyCount", s.count("orders", r -> State.is(r, "userId", u.id) && State.is(r, "paystatus", 1)),
                "rewardCount", s.count("rewards", r -> State.is(r, side, u.id)),
                "ptCount", s.count("watches", r -> State.is(r, side, u.id)),
                "twCount", s.count("questions", r -> State.is(r, side, u.id)),
                "isHasPassword", u.password == null ? 0 : 1,
                "vipGrade", u.vipGrade(),
                "balance", u.balance,
                "nickName", u.nickName,
                "sex", u.sex,
                "userUrl", u.userUrl,
                "voucher", s.count("vouchers", r -> State.is(r, "userId", u.id) && Wallet.usable(r)),
                "coupon", s.count("coupons", r -> State.is(r, "userId", u.id) && Wallet.usable(r)),
                "telephone", c.catalogue.setting("hotline", ""),
                "synopsis", u.synopsis,
                "accountJF", u.accountJF,
                "telenumber", u.telenumber,
                "birthDate", u.birthDate,
                "industry", u.industry,
                "occupation", u.occupation,
                "userType", u.userType,
                "education", u.education);
        return Reply.ok(m);
    }
}
