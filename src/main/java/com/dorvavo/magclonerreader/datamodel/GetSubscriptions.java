/*
 * Wraps the subscriptions answer. GetSubscriptionsValue carries the yearly issue Frequency and the
 * list of offers, and is parcelled through Gson by GsonParcelable.
 */
package com.dorvavo.magclonerreader.datamodel;

import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData;

import java.util.ArrayList;

public class GetSubscriptions {

	public static class GetSubscriptionsValue extends GsonParcelable {

		/** Issues a year */
		private int Frequency;
		/**
		 * Stays empty when the JSON has no such key, because Gson keeps the initialiser of a class
		 * with a no-argument constructor.
		 */
		private ArrayList<SubsInfoAppData> ListSubsInfoAppData = new ArrayList<>();

		public int getFrequency() {
			return Frequency;
		}

		public ArrayList<SubsInfoAppData> getListSubsInfoAppData() {
			return ListSubsInfoAppData;
		}

		/**
		 * Rebuilds the value from the JSON string that writeToParcel wrote.
		 */
		public static final Creator<GetSubscriptionsValue> CREATOR = creator(GetSubscriptionsValue.class);
	}
}
