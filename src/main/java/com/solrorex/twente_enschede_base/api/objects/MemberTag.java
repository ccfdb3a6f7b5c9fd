/*
 * Join row in membertags linking a Member to a Tag; both columns are foreign keys loaded on read
 * and together form a unique combination, so each member and tag pair is stored once.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "membertags")
public class MemberTag {

    public static final String COLUMN_MEMBER = "member_id";
    public static final String TAG_ID_FIELD_NAME = "tag_id";

    /**
     * Generated by the database on insert; package-private with no accessor.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(columnName = COLUMN_MEMBER, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private Member member;

    @DatabaseField(columnName = TAG_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private Tag tag;

    public MemberTag() {
    }

    public MemberTag(Member member, Tag tag) {
        setMember(member);
        setTag(tag);
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

}
