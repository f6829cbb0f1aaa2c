/*
 * Gson target for the GetPrintSubs answer, whose value says whether a print subscription exists.
 */
package com.dorvavo.magclonerreader.datamodel.v5;

public class GetPrintSubs {

	public GetPrintSubsValue value;

	public static class GetPrintSubsValue {
		public boolean HasPrintSubscription;
	}
}
