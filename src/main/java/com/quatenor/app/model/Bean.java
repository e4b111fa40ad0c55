/*
 * Model for a response carrying a list of user entries, each made of identity, profile and
 * voice-call account strings, so the whole list can travel between Android components as a Parcel.
 * The outer Bean flattens its list with writeList, which sends every DataBean element through
 * DataBean.writeToParcel. The protected Parcel constructors rebuild the objects by reading fields
 * in the same order they were written. Getters and setters are plain field access with no checks,
 * so nulls pass through unchanged.
 */
package com.quatenor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Bean implements Parcelable {

    /**
     * data : [{"uid":"3","direction":"3","username":"","nickname":"","gender":"1","headimg":"","subaccountsid":"","subtoken":"","voipaccount":"","voippwd":""}]
     */

    private List<DataBean> data;

    public Bean() {
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list size and then each element tagged with its type, so the reader can
        // recreate DataBean instances from that tag.
        dest.writeList(this.data);
    }

    /**
     * Reached through CREATOR; the reads here must mirror writeToParcel exactly.
     */
    protected Bean(Parcel in) {
        // The list is allocated before readList because readList fills an existing list rather
        // than returning a new one.
        this.data = new ArrayList<DataBean>();
        // DataBean's class loader is passed so the tagged Parcelable elements can be resolved when
        // the list is read back.
        in.readList(this.data, DataBean.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild a Bean from a Parcel, so it must keep
     * this name and stay public static final.
     */
    public static final Parcelable.Creator<Bean> CREATOR = new Parcelable.Creator<Bean>() {
        @Override
        public Bean createFromParcel(Parcel source) {
            return new Bean(source);
        }

        @Override
        public Bean[] newArray(int size) {
            return new Bean[size];
        }
    };

    /**
     * One user entry whose ten fields are all strings, including numeric-looking ones such as uid
     * and gender, so each value keeps whatever text form it arrived in.
     */
    public static class DataBean implements Parcelable {
        /**
         * uid : 3
         * direction : 3
         * username :
         * nickname :
         * gender : 1
         * headimg :
         * subaccountsid :
         * subtoken :
         * voipaccount :
         * voippwd :
         */

        private String uid;
        private String direction;
        private String username;
        private String nickname;
        private String gender;
        private String headimg;
        private String subaccountsid;
        private String subtoken;
        private String voipaccount;
        private String voippwd;

        public DataBean() {
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getHeadimg() {
            return headimg;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public String getSubaccountsid() {
            return subaccountsid;
        }

        public void setSubaccountsid(String subaccountsid) {
            this.subaccountsid = subaccountsid;
        }

        public String getSubtoken() {
            return subtoken;
        }

        public void setSubtoken(String subtoken) {
            this.subtoken = subtoken;
        }

        public String getVoipaccount() {
            return voipaccount;
        }

        public void setVoipaccount(String voipaccount) {
            this.voipaccount = voipaccount;
        }

        public String getVoippwd() {
            return voippwd;
        }

        public void setVoippwd(String voippwd) {
            this.voippwd = voippwd;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order is the Parcel layout: the constructor below reads the same ten
            // strings in the same sequence, so a new field must go in at the same position in both
            // places.
            dest.writeString(this.uid);
            dest.writeString(this.direction);
            dest.writeString(this.username);
            dest.writeString(this.nickname);
            dest.writeString(this.gender);
            dest.writeString(this.headimg);
            dest.writeString(this.subaccountsid);
            dest.writeString(this.subtoken);
            dest.writeString(this.voipaccount);
            dest.writeString(this.voippwd);
        }

        /**
         * Each readString takes the next string written above; if two reads were swapped, for
         * example uid and direction, each would get the other's value and nothing would fail.
         */
        protected DataBean(Parcel in) {
            this.uid = in.readString();
            this.direction = in.readString();
            this.username = in.readString();
            this.nickname = in.readString();
            this.gender = in.readString();
            this.headimg = in.readString();
            this.subaccountsid = in.readString();
            this.subtoken = in.readString();
            this.voipaccount = in.readString();
            this.voippwd = in.readString();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
