/*
 * Maps followed members to the follows table, with all fields inherited from Member and unknown
 * JSON properties ignored.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "follows")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Follow extends Member{

}
