/*
 * Holds one rollc history record: uid, time, is_today, publishing teacher and teacher icon, course
 * name, status, photo icon and big photo, and late, equit and miss counts. Every field is a public
 * String with no default, so it is null until set, and code may use it directly or through the
 * getters and setters, which touch the same field and do nothing else.
 */
package com.norbemex.wisdom.study.message.info;

public class RollcHistoryCsvInfo {
    public String rollc_uid;
    public String rollc_time;
    /**
     * is_today is a String, not a boolean; its meaning depends only on the text put in, and it is
     * null if never set.
     */
    public String is_today;
    public String publish_teacher;
    public String course_name;
    /**
     * status is free text stored as given; no value is checked or limited here.
     */
    public String status;
    public String publish_teacher_icon;
    public String rollc_photo_icon;
    public String rollc_photo_big;
    /**
     * The late, equit and miss counts are strings, so any arithmetic needs parsing first, and a
     * null or non-numeric value makes Integer.parseInt throw.
     */
    public String late_cnt;
    public String equit_cnt;
    public String miss_cnt;

    public String getRollc_uid() {
        return rollc_uid;
    }

    public void setRollc_uid(String rollc_uid) {
        this.rollc_uid = rollc_uid;
    }

    public String getRollc_time() {
        return rollc_time;
    }

    public void setRollc_time(String rollc_time) {
        this.rollc_time = rollc_time;
    }

    public String getIs_today() {
        return is_today;
    }

    public void setIs_today(String is_today) {
        this.is_today = is_today;
    }

    public String getPublish_teacher() {
        return publish_teacher;
    }

    public void setPublish_teacher(String publish_teacher) {
        this.publish_teacher = publish_teacher;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPublish_teacher_icon() {
        return publish_teacher_icon;
    }

    public void setPublish_teacher_icon(String publish_teacher_icon) {
        this.publish_teacher_icon = publish_teacher_icon;
    }

    public String getRollc_photo_icon() {
        return rollc_photo_icon;
    }

    public void setRollc_photo_icon(String rollc_photo_icon) {
        this.rollc_photo_icon = rollc_photo_icon;
    }

    public String getRollc_photo_big() {
        return rollc_photo_big;
    }

    public void setRollc_photo_big(String rollc_photo_big) {
        this.rollc_photo_big = rollc_photo_big;
    }

    public String getLate_cnt() {
        return late_cnt;
    }

    public void setLate_cnt(String late_cnt) {
        this.late_cnt = late_cnt;
    }

    public String getEquit_cnt() {
        return equit_cnt;
    }

    public void setEquit_cnt(String equit_cnt) {
        this.equit_cnt = equit_cnt;
    }

    public String getMiss_cnt() {
        return miss_cnt;
    }

    public void setMiss_cnt(String miss_cnt) {
        this.miss_cnt = miss_cnt;
    }

}
