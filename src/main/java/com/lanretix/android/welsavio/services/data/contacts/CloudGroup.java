/*
 * Carries a contact group between the backup library's GroupData and a Serializable form whose
 * fields are strings except the id. The static convertToCloudGroupData builds an instance from
 * GroupData, and convertToGroupData builds a new GroupData back from it; neither touches the other
 * object afterwards.
 */
package com.lanretix.android.welsavio.services.data.contacts;

import com.lanretix.android.ausdbackup.data.contact.GroupData;
import com.lanretix.android.welsavio.commons.StringUtils;

import java.io.Serializable;

public class CloudGroup implements Serializable {
    private Long id;
    private String title;
    private String notes;
    private String group_visible;
    private String favorites;

    public String getFavorites() {
        return favorites;
    }

    public String getGroup_visible() {
        return group_visible;
    }

    public Long getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }

    public String getTitle() {
        return title;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static CloudGroup convertToCloudGroupData(GroupData data) {

        CloudGroup cloudGroup = new CloudGroup();
        // The id is cast to long before it is boxed into the Long field. convertToGroupData
        // narrows it back with intValue, so a round trip keeps any id that fits in an int.
        cloudGroup.setId((long) data.getId());
        cloudGroup.setTitle(data.getTitle());
        cloudGroup.setNotes(data.getNotes());
        cloudGroup.setGroup_visible(String.valueOf(data.getGroupVisible()));
        cloudGroup.setFavorites(data.getFavorites());

        return cloudGroup;
    }

    public GroupData convertToGroupData() {

        GroupData groupData = new GroupData();

        if (getId() != null) groupData.setId(getId().intValue());
        groupData.setTitle(getTitle());
        groupData.setNotes(getNotes());
        // Visibility travels as text, so a visibility of 1 is stored as "1" and parsed back to 1
        // here. Blank text leaves GroupData's visibility unset, and non-numeric text makes
        // parseInt throw NumberFormatException.
        if (StringUtils.isNotBlank(getGroup_visible()))
            groupData.setGroupVisible(Integer.parseInt(getGroup_visible()));
        groupData.setFavorites(getFavorites());
        return groupData;
    }

    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public void setGroup_visible(String group_visible) {
        this.group_visible = group_visible;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
