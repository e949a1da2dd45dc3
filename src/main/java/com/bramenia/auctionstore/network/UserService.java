/*
 * Builds user-account requests (registration, SMS codes, password and token login, password
 * changes, web login approval) and passes each to the inherited request method with a relative
 * path, overriding getBaseUrl to return the userService/ prefix. A caller creates an instance with
 * one of the build overloads, which sets either onResponse or onComplete, then calls one method
 * per request.
 */
package com.bramenia.auctionstore.network;

import com.alibaba.fastjson.JSONObject;
import com.bramenia.auctionstore.AppData;

public class UserService extends BaseHttpService {
    public static UserService build(BaseHttpService.OnResponse onResponse) {
        UserService userService = new UserService();
        userService.onResponse = onResponse;
        return userService;
    }

    /**
     * Same as the other build but sets onComplete instead; onResponse stays unset.
     */
    public static UserService build(BaseHttpService.OnComplete onComplete) {
        UserService userService = new UserService();
        userService.onComplete = onComplete;
        return userService;
    }

    final String sms_type_login = "LOGIN";
    final String sms_type_register = "REGISTER";
    final String sms_type_forgot = "FORGET";

    final String api_base = "userService/";

    final String api_register = "user/registerByMobile";
    final String api_send_sms = "sms/obtainSmsCode";
    /**
     * HttpUtil.doPost skips the token header for paths ending in loginByPwd or loginByToken, so
     * these two paths send no token if posted through it; renaming them would change that.
     */
    final String api_login = "user/loginByPwd";
    final String api_login_with_token = "user/loginByToken";
    final String api_user_setpassword = "user/setPassword";
    final String api_user_forgot_password = "user/forgetByMobile";
    final String api_user_update_password = "user/updatePassword";

    final String api_app_auth_web = "api/userH5/appAllow";

    @Override
    public String getBaseUrl() {
        return api_base;
    }

    //注册
    public void register(JSONObject params) {
        request(api_register, params);
    }

    //发送短信注册
    public void sendSmsByRegister(String mobile) {
        sendSms(mobile, sms_type_register);
    }

    /**
     * Shared by the three public SMS methods, which differ only in the smsType value sent.
     */
    private void sendSms(String mobile, String type) {
        JSONObject param = new JSONObject();
        param.put("mobile", mobile);
        param.put("smsType", type);
        request(api_send_sms, param);
    }

    //发送短信登录
    public void sendSmsByLogin(String mobile) {
        sendSms(mobile, sms_type_login);
    }

    //发送短信重置密码
    public void sendSmsByForgot(String mobile) {
        sendSms(mobile, sms_type_forgot);
    }

    //验证验证码
    public void validatePasswordCode(JSONObject param) {
        request(api_user_forgot_password, param);
    }

    //token登录
    public void loginWithToken() {
        JSONObject param = new JSONObject();
        JSONObject userData = AppData.shared().getUserData();
        // With no saved user data nothing is requested at all; otherwise the saved refreshToken,
        // not the token, is what gets posted.
        if (userData == null) {
            return;
        }

        param.put("refreshToken", userData.getString("refreshToken"));
        request(api_login_with_token, param);
    }

    //密码登录
    public void loginWithAccount(JSONObject params) {
        request(api_login, params);
    }

    //设置密码
    public void setPassword(String password) {
        JSONObject params = new JSONObject();
        params.put("password", password);
        request(api_user_setpassword, params);
    }

    public void authWebLogin(String code) {
        JSONObject params = new JSONObject();
        params.put("code", code);

        request(api_app_auth_web, params);
    }

    public void updatePassword(JSONObject params) {
        request(api_user_update_password, params);
    }
}
