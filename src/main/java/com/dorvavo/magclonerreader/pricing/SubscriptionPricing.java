package com.dorvavo.magclonerreader.pricing;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData;

public class SubscriptionPricing {

	private final double pricePerIssue;
	private final double singleIssuePrice;

	/** @param frequency issues a year */
	public SubscriptionPricing(SubsInfoAppData sub, Issue issue, int frequency) {
		double issues = sub.isAutorenewable() ? sub.getNumberOfMonths() * frequency / 12.0 : sub.getNumberOfIssues();
		pricePerIssue = sub.getPrice() / issues;
		singleIssuePrice = issue.getPrice();
	}

	public String getPricePerIssue() {
		return String.format("%.2f", pricePerIssue);
	}

	/** In whole percent; 0 when not cheaper or there is no single price */
	public long getSavingPercent() {
		if (singleIssuePrice <= 0 || pricePerIssue >= singleIssuePrice)
			return 0;
		return Math.round((1 - pricePerIssue / singleIssuePrice) * 100);
	}
}
