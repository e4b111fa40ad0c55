/*
 * Holds the logged-in user's profile, login data and IM SDK login settings as plain fields. Gson
 * turns the whole object into JSON in toString() and builds a new object back from that JSON in
 * from(), both by reflection over the fields. Every field, private or not, is therefore part of
 * the stored form. from() is an instance method that ignores its receiver's own fields and returns
 * a separate object.
 */
package com.quatenor.app.core;

import com.google.gson.Gson;
import com.yuntongxun.ecsdk.ECInitParams;

/**
 * The logged-in user. toString() is the form it is stored in, and from() reads that form back.
 */
public class ClientUser {

    /**
     * Gson maps fields by name, so renaming a field changes its JSON key, and forms stored earlier
     * lose that value when read back.
     */
    private String userId;
    private String userName;
    private String headimg;
    private String thumbimg;
    private String signature;
    private String gender;
    private int status;
    private String address;
    private int grade;
    private String scheme_name;
    private String team_name;
    private String password;
    private String appKey;
    private String appToken;
    /**
     * Gson writes the enum as its constant's name.
     */
    private ECInitParams.LoginAuthType loginAuthType;
    private String webLoginJson;
    private long birth;
    private int pVersion;
    private int lv;
    private int points;

    /**
     * The only constructor; Gson can build instances without calling it, and fields absent from
     * the JSON then stay null or 0.
     */
    public ClientUser(String userId) {
        this.userId = userId;
    }

    /** @return the user stored as this form, or null when it is empty or unreadable */
    public ClientUser from(String serialized) {
        try {
            // Gson returns null for a null or empty string; malformed JSON throws
            // JsonSyntaxException, which the catch turns into null.
            return new Gson().fromJson(serialized, ClientUser.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // A new Gson each call with default settings, which leave null fields out of the output;
        // from() leaves them null again.
        return new Gson().toJson(this);
    }

    public String getUserId() {
        return userId;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public void setThumbimg(String thumbimg) {
        this.thumbimg = thumbimg;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setScheme_name(String scheme_name) {
        this.scheme_name = scheme_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getThumbimg() {
        return thumbimg;
    }

    public String getSignature() {
        return signature;
    }

    public String getGender() {
        return gender;
    }

    public int getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }

    public int getGrade() {
        return grade;
    }

    public String getPassword() {
        return password;
    }

    public String getScheme_name() {
        return scheme_name;
    }

    public String getTeam_name() {
        return team_name;
    }

    /** The web mall's login answer, Base64; empty until the user has logged in to the mall. */
    public String getWebLoginJson() {
        return webLoginJson;
    }

    public void setWebLoginJson(String webLoginJson) {
        this.webLoginJson = webLoginJson;
    }

    /** Birthday in milliseconds; 0 when unset. */
    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    /** Version of the avatar on the server, raised by each upload. */
    public int getpVersion() {
        return pVersion;
    }

    public void setpVersion(int pVersion) {
        this.pVersion = pVersion;
    }

    public int getLv() {
        return lv;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public void setLoginAuthType(ECInitParams.LoginAuthType loginAuthType) {
        this.loginAuthType = loginAuthType;
    }
}
