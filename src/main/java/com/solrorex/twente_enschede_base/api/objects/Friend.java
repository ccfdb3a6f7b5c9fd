/*
 * Maps friends to the friends table, inheriting every field from Member and ignoring unknown JSON
 * properties.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "friends")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Friend extends Member {
}
