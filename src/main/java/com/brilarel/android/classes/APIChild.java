/*
 * Holds one child record from the API and can refresh it in place from another instance with
 * updateContent. The classroom name is kept in a list, and getClassroom reads only its first
 * entry. equals and hashCode both rest on the pair of id and classroom id, so one child id under
 * two classroom ids counts as two different records. The getters hide missing values: a null
 * classroom id reads as -1 and a missing classroom name as an empty string.
 */
package com.brilarel.android.classes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class APIChild {

    private boolean active;
    private boolean allergies;
    private String allergies_observations;
    private String birth_date;
    private String created;
    private boolean diner;
    private String first_name;
    private String gender;
    private String guest_code;
    private Integer id;
    private String last_name;
    private String modified;
    private String observations;
    private String parents_observations;
    private boolean use_chat;
    private String picture;
    private String resource_uri;
    /**
     * Null when the constructor got a null classroom, otherwise one name. updateContent can refill
     * it with every entry of another instance's list.
     */
    private List<String> classroom;

    /**
     * May hold null; getClassroom_id maps that to -1, so callers and equals never see null from
     * the getter.
     */
    private Integer classroom_id;

    public APIChild(boolean active, boolean allergies, String allergies_observations, String birth_date,
                    String created, boolean diner, String first_name, String gender, String guest_code,
                    Integer id, String last_name, String modified, String observations,
                    String parents_observations, boolean use_chat, String picture, String resource_uri,
                    String classroom, Integer classroom_id) {
        this.active = active;
        this.allergies = allergies;
        this.allergies_observations = allergies_observations;
        this.birth_date = birth_date;
        this.created = created;
        this.diner = diner;
        this.first_name = first_name;
        this.gender = gender;
        this.guest_code = guest_code;
        this.id = id;
        this.last_name = last_name;
        this.modified = modified;
        this.observations = observations;
        this.parents_observations = parents_observations;
        this.use_chat = use_chat;
        this.picture = picture;
        this.resource_uri = resource_uri;
        this.classroom_id = classroom_id;

        // The list is created only for a non-null name, so a null argument leaves the field null.
        // getClassroom and updateContent both handle that case.
        if(classroom!=null) {
            this.classroom = new ArrayList<>();
            this.classroom.add(classroom);
        }
    }


    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAllergies() {
        return allergies;
    }

    public void setAllergies(boolean allergies) {
        this.allergies = allergies;
    }

    public String getAllergies_observations() {
        return allergies_observations;
    }

    public void setAllergies_observations(String allergies_observations) {
        this.allergies_observations = allergies_observations;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public boolean isDiner() {
        return diner;
    }

    public void setDiner(boolean diner) {
        this.diner = diner;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGuest_code() {
        return guest_code;
    }

    public void setGuest_code(String guest_code) {
        this.guest_code = guest_code;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public String getParents_observations() {
        return parents_observations;
    }

    public void setParents_observations(String parents_observations) {
        this.parents_observations = parents_observations;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getResource_uri() {
        return resource_uri;
    }

    public void setResource_uri(String resource_uri) {
        this.resource_uri = resource_uri;
    }

    public boolean isUse_chat() {
        return use_chat;
    }

    public void setUse_chat(boolean use_chat) {
        this.use_chat = use_chat;
    }

    public String getClassroom() {
        // Falls back to "" for a null or empty list and otherwise takes the first entry; for a
        // list of "A" then "B" it returns "A".
        return classroom != null && classroom.size() > 0 ? classroom.get(0) : "";
    }

    public Integer getClassroom_id() {
        // A null id becomes -1; for example, a child built with classroom_id null reports -1.
        return classroom_id != null ? classroom_id : -1;
    }

    public void setClassroom_id(Integer classroom_id) {
        this.classroom_id = classroom_id;
    }

    /**
     * Overwrites every field with the other child's values; the argument must be non-null or the
     * first read throws NullPointerException. Object fields such as strings are copied as
     * references, but the classroom list is refilled rather than replaced, so this instance never
     * holds the other one's list.
     */
    public void updateContent(APIChild child) {
        this.active = child.active;
        this.allergies = child.allergies;
        this.allergies_observations = child.allergies_observations;
        this.birth_date = child.birth_date;
        this.created = child.created;
        this.diner = child.diner;
        this.first_name = child.first_name;
        this.gender = child.gender;
        this.guest_code = child.guest_code;
        this.id = child.id;
        this.last_name = child.last_name;
        this.modified = child.modified;
        this.observations = child.observations;
        this.parents_observations = child.parents_observations;
        this.use_chat = child.use_chat;
        this.picture = child.picture;
        this.resource_uri = child.resource_uri;
        this.classroom_id = child.classroom_id;

        // The classroom list only exists when a classroom was given
        if (this.classroom == null)
            this.classroom = new ArrayList<>();
        // Clearing before adding makes the result match the other child exactly. If the other list
        // is null, this ends as an empty list, not null, and getClassroom then returns "".
        this.classroom.clear();
        if (child.classroom != null)
            this.classroom.addAll(child.classroom);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof APIChild) {
            APIChild child = (APIChild)o;

            // Needs a non-null id on the other object, so any record whose id is null compares
            // unequal.
            boolean equalId = child.getId()!=null && child.getId().equals(this.getId());
            // The getter turns a null classroom id into -1 on both sides, so two children with the
            // same id and no classroom id compare equal (-1 equals -1).
            boolean equalCl = child.getClassroom_id()!=null && child.getClassroom_id().equals(this.getClassroom_id());

            return equalId && equalCl;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The same id and classroom id as equals compares.
        return Objects.hash(getId(), getClassroom_id());
    }

}
