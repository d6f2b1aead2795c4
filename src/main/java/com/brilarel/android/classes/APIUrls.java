/*
 * Holds nine optional link strings that are fixed at construction, since the class has no setters.
 * Each getter turns null into "", and each has-method is true only for a non-null, non-empty
 * value. So a missing entry and an empty one look the same to callers: both read as "" and both
 * report false. Callers can test the has-method first and then read the getter without null
 * checks.
 */
package com.brilarel.android.classes;

public class APIUrls {

    private String agenda;
    private String menus;
    private String chat;
    private String achievements;
    private String pictures;
    private String communication;
    private String calendar;
    private String contact;
    private String bulletins;

    public APIUrls(String agenda, String menus, String chat, String achievements, String pictures,
                   String communication, String calendar, String contact, String bulletins) {
        this.agenda = agenda;
        this.menus = menus;
        this.chat = chat;
        this.achievements = achievements;
        this.pictures = pictures;
        this.communication = communication;
        this.calendar = calendar;
        this.contact = contact;
        this.bulletins = bulletins;
    }

    public String getAgenda() {
        // Null becomes "", so a missing agenda link reads as an empty string; the other eight
        // getters repeat this pattern for their own field.
        return agenda==null ? "" : agenda;
    }

    public String getMenus() {
        return menus==null ? "" : menus;
    }

    public String getChat() {
        return chat==null ? "" : chat;
    }

    public String getAchievements() {
        return achievements==null ? "" : achievements;
    }

    public String getPictures() {
        return pictures==null ? "" : pictures;
    }

    public String getCommunication() {
        return communication==null ? "" : communication;
    }

    public String getCalendar() {
        return calendar==null ? "" : calendar;
    }

    public String getContact() {
        return contact==null ? "" : contact;
    }

    public String getBulletins() {
        return bulletins==null ? "" : bulletins;
    }

    public boolean hasAgenda() {
        // Both null and "" give false here, matching the two cases where getAgenda returns "". The
        // other eight has-methods apply the same check to their own field.
        return agenda!=null && !agenda.isEmpty();
    }

    public boolean hasMenus() {
        return menus!=null && !menus.isEmpty();
    }

    public boolean hasChat() {
        return chat!=null && !chat.isEmpty();
    }

    public boolean hasAchievements() {
        return achievements!=null && !achievements.isEmpty();
    }

    public boolean hasPictures() {
        return pictures!=null && !pictures.isEmpty();
    }

    public boolean hasCommunication() {
        return communication!=null && !communication.isEmpty();
    }

    public boolean hasCalendar() {
        return calendar!=null && !calendar.isEmpty();
    }

    public boolean hasContact() {
        return contact!=null && !contact.isEmpty();
    }

    public boolean hasBulletins() {
        return bulletins!=null && !bulletins.isEmpty();
    }

}
