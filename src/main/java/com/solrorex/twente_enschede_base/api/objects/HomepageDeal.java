/*
 * Persists one ranked entry of a deal list in the homepagedeals table: each row holds a
 * database-generated id, a foreign key to a Deal that ORMLite loads on read, and an integer rank.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "homepagedeals")
public class HomepageDeal {

    public static final String COLUMN_RANK = "rank";
    public static final String COLUMN_DEAL = "deal_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COLUMN_DEAL)
    private Deal deal;

    @DatabaseField(columnName = COLUMN_RANK)
    private int rank;

    public HomepageDeal(){}

    public HomepageDeal(Deal deal, int rank){
        this.deal = deal;
        this.rank = rank;
    }


}
