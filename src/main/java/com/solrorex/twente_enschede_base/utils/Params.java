/*
 * Holds the string keys under which an event, location, review, deal or category is passed.
 */
package com.solrorex.twente_enschede_base.utils;

public class Params {

	public final static String ARGUMENT_EVENT = "event";
	public final static String ARGUMENT_LOCATION = "location";
	public final static String ARGUMENT_REVIEW = "review";
	public final static String ARGUMENT_DEAL = "deal";
	public final static String ARGUMENT_CATEGORY = "category";

}
