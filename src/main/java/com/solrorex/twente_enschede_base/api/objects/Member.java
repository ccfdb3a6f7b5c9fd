/*
 * Models a member read from JSON and cached in the members table under the server id. Most fields
 * come from JSON, while the is_user flag has no JsonProperty, is set through setIsUser and has its
 * own column name constant so queries can refer to it. Equality and hashing depend on the id
 * alone, so two instances with different names but the same id count as equal in sets and maps.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "members")
public class Member implements Serializable {

    public static final String FIELD_ISUSER = "is_user";

    @JsonProperty("id")
    @DatabaseField(id = true)
    private int id;

    @JsonProperty("display_name")
    @DatabaseField
    private String displayName;

    @JsonProperty("private_display_name")
    @DatabaseField
    private String privateDisplayName;

    @JsonProperty("first_name")
    @DatabaseField
    private String firstName;

    @JsonProperty("last_name")
    @DatabaseField
    private String lastName;

    @JsonProperty("avatar_url")
    @DatabaseField
    private String avatarUrl;

    @JsonProperty("first_login")
    @DatabaseField(columnName = "first_login")
    private boolean firstLogin;

    @DatabaseField(columnName = FIELD_ISUSER)
    private boolean user;

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPrivateDisplayName() {
        return privateDisplayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isUser() {
        return user;
    }

    public void setIsUser(boolean isUser) {
        this.user = isUser;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    @Override
    public int hashCode() {
        // Only the id feeds the hash, matching equals: id 5 gives 31 * 1 + 5 = 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass never equals a Member even with the
        // same id.
        if (getClass() != obj.getClass())
            return false;
        Member other = (Member) obj;
        if (id != other.id)
            return false;
        return true;
    }

}
