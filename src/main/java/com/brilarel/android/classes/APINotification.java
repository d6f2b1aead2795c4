/*
 * Carries a notification with an alert text, an optional student id, a type string and a counter,
 * and is Serializable so it can be passed or stored as a whole object. The class defines seven
 * named type strings, but type holds whatever string it is given. hasStudent reports whether a
 * student id was set.
 */
package com.brilarel.android.classes;

import java.io.Serializable;

public class APINotification implements Serializable {

    /**
     * Each constant is a plain string to match against getType(); compare with equals, not ==,
     * since type may come from parsed data.
     */
    public static final String REEL_TYPE = "new_reel";
    public static final String CHAT_TYPE = "new_chat";
    public static final String AGENDA_TYPE = "new_agenda";
    public static final String BULLETIN_TYPE = "new_bulletin";
    public static final String NOTICE_TYPE = "new_communication";
    public static final String CALENDAR_TYPE = "new_event";
    public static final String ACHIEVEMENT_TYPE = "new_achievement";

    private String alert;
    private Integer student;
    private String type;
    private Integer counter;


    public APINotification(String alert, Integer student, String type, Integer counter) {
        this.alert = alert;
        this.student = student;
        this.type = type;
        this.counter = counter;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public Integer getStudent() {
        return student;
    }

    public void setStudent(Integer student) {
        this.student = student;
    }

    /**
     * False only when the student id is null; an id of 0 still counts as present.
     */
    public boolean hasStudent() {
        return getStudent()!=null;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getCounter() {
        return counter;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }

}
