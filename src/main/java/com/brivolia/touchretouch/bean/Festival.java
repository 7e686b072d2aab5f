/*
 * Describes a festival with yyyy-MM-dd start and end dates and computes the countdown to its end.
 * The date strings are parsed on demand and cached as Date fields. The four getNowReciprocal
 * methods split the remaining time into whole days and into hour, minute and second remainders.
 * isReciprocal combines the availability flag with the day count.
 */
package com.brivolia.touchretouch.bean;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Festival {
    /**
     * Kept out of Jackson mapping, as are the cached Date fields below.
     */
    @JsonIgnore
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private String name;
    private String startDate;
    private String endDate;
    @JsonIgnore
    private Date realStartDate;
    @JsonIgnore
    private Date realEndDate;
    private boolean isAvailable;
    private int reciprocalDays;  // 距离节日前reciprocalDays天开始执行倒计时活动

    public Festival() {
    }

    public Festival(String name, String startDate, String endDate, boolean isAvailable, int reciprocalDays) {
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.isAvailable = isAvailable;
        this.reciprocalDays = reciprocalDays;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getName() {
        return name;
    }

    /**
     * The end date parses to midnight at the start of that day in the default time zone. The float
     * quotient is cast to int, which truncates toward zero: 2.7 days left gives 2, under one day
     * gives 0. Any parse failure, including a null endDate, prints the stack trace and returns -1.
     */
    public int getNowReciprocalDays() {
        try {
            long endDate = getRealEndDate().getTime();
            long now = new Date().getTime();
            return (int) (1f * (endDate - now) / (1000 * 60 * 60 * 24));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getNowReciprocalHrs() {
        try {
            long endDate = getRealEndDate().getTime();
            long now = System.currentTimeMillis();
            // Total whole hours left, reduced modulo 24 to the hour part of the countdown; 50
            // hours left gives 2.
            int nowReciprocalHrs = (int) (1f * (endDate - now) / (1000 * 60 * 60));
            return nowReciprocalHrs % 24;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getNowReciprocalMins() {
        try {
            long endDate = getRealEndDate().getTime();
            long now = System.currentTimeMillis();
            // Same reduction with minutes modulo 60; 125 minutes left gives 5.
            int nowReciprocalMins = (int) (1f * (endDate - now) / (1000 * 60));
            return nowReciprocalMins % 60;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getNowReciprocalSecs() {
        try {
            long endDate = getRealEndDate().getTime();
            long now = System.currentTimeMillis();
            // Whole seconds modulo 60; 3725 seconds left gives 5.
            int nowReciprocalSecs = (int) (1f * (endDate - now) / (1000));
            return nowReciprocalSecs % 60;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Parses endDate on the first call and reuses the cached Date afterward. Once parsed, a later
     * setEndDate does not change the result.
     */
    public Date getRealEndDate() throws ParseException {
        if (null == realEndDate) {
            realEndDate = sdf.parse(endDate);
        }
        return realEndDate;
    }

    public Date getRealStartDate() throws ParseException {
        if (null == realStartDate) {
            realStartDate = sdf.parse(startDate);
        }
        return realStartDate;
    }

    public int getReciprocalDays() {
        return reciprocalDays;
    }

    public String getStartDate() {
        return startDate;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * An unavailable festival never counts down. Otherwise the countdown is active when the
     * remaining days are at or below reciprocalDays; with 7, it is active from 7 days left down.
     */
    public boolean isReciprocal() {
        if (!isAvailable()) return false;
        int nowReciprocalDays = getNowReciprocalDays();
        Log.d("FestivalHelper", "isReciprocal: 剩余天数 " + nowReciprocalDays);
        return nowReciprocalDays <= reciprocalDays;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReciprocalDays(int reciprocalDays) {
        this.reciprocalDays = reciprocalDays;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @Override
    public String toString() {
        return "Festival{" +
                "name='" + name + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", isAvailable=" + isAvailable +
                ", reciprocalDays=" + reciprocalDays +
                '}';
    }
}
