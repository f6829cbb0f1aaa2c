/*
 * Gson-mapped subscription offer, parcelled as JSON through GsonParcelable, that exposes its
 * price, trial and length fields. getName picks the unit for the length from the renewal type.
 */
package com.dorvavo.magclonerreader.datamodel.v5;

import android.content.Context;

import com.dorvavo.magclonerreader.datamodel.GsonParcelable;
import com.triactivemedia.boxingnewsus.R;

public class SubsInfoAppData extends GsonParcelable {

	private int SubscriptionId, TrialLengthDays, NumberOfMonths, NumberOfIssues;
	private double Price;
	private String HumanPrice;
	private boolean FreeTrial, Autorenewable;

	public int getSubscriptionId() {
		return SubscriptionId;
	}

	public double getPrice() {
		return Price;
	}

	public String getHumanPrice() {
		return HumanPrice;
	}

	public boolean hasFreeTrial() {
		return FreeTrial;
	}

	public int getTrialLengthDays() {
		return TrialLengthDays;
	}

	public boolean isAutorenewable() {
		return Autorenewable;
	}

	public int getNumberOfMonths() {
		return NumberOfMonths;
	}

	public int getNumberOfIssues() {
		return NumberOfIssues;
	}

	/** "12 months" when it auto-renews, else "6 issues" */
	public String getName(Context context) {
		// Renewing offers count months and others count issues: {Autorenewable:true,
		// NumberOfMonths:12} gives a count of 12 with subscription_months, and {NumberOfIssues:6}
		// gives 6 with subscription_issues.
		int count = Autorenewable ? NumberOfMonths : NumberOfIssues;
		// count is passed twice: once to choose the plural form and once as the format argument.
		return context.getResources().getQuantityString(Autorenewable ? R.plurals.subscription_months : R.plurals.subscription_issues, count, count);
	}

	public static final Creator<SubsInfoAppData> CREATOR = creator(SubsInfoAppData.class);
}
