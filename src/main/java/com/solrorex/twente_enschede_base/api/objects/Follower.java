/*
 * Maps followers to the followers table, reusing Member's fields and ignoring unknown JSON
 * properties.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "followers")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Follower extends Member{

}
