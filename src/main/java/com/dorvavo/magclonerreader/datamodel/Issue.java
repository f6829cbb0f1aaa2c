/*
 * Gson-mapped model of one issue, parcelled as JSON by GsonParcelable, with getters named after
 * the server's fields. getPreviewPageUrl builds a preview picture URL from one of two templates.
 */
package com.dorvavo.magclonerreader.datamodel;

import java.util.ArrayList;

public class Issue extends GsonParcelable {

	private String Name, TitleName, IssueSynopsis, TitleSynopsis, HumanPrice, LowCoverUrl;
	private boolean Custom, CustomOnly, HasEPub, Free, IsRtl;
	private double Price;
	/**
	 * Holds page numbers, not positions; getPreviewPageUrl indexes this list by position.
	 */
	private ArrayList<Integer> PreviewPages = new ArrayList<>();
	/** %d stands for the page, or for custom previews the position */
	private String PreviewPageUrl, CustomPreviewPageUrl;

	public String getName() {
		return Name;
	}

	public String getTitleName() {
		return TitleName;
	}

	public String getIssueSynopsis() {
		return IssueSynopsis;
	}

	public String getTitleSynopsis() {
		return TitleSynopsis;
	}

	public boolean isCustom() {
		return Custom;
	}

	public boolean isCustomOnly() {
		return CustomOnly;
	}

	public boolean getHasEPub() {
		return HasEPub;
	}

	public boolean isFree() {
		return Free;
	}

	public double getPrice() {
		return Price;
	}

	public String getHumanPrice() {
		return HumanPrice;
	}

	public String getLowCoverUrl() {
		return LowCoverUrl;
	}

	public boolean getIsRtl() {
		return IsRtl;
	}

	public ArrayList<Integer> getPreviewPages() {
		return PreviewPages;
	}

	public String getPreviewPageUrl(int position, boolean customOnly) {
		// With PreviewPageUrl ending "page%d", PreviewPages [2, 5, 9] and position 1, the URL ends
		// in "page5". With customOnly the position itself is formatted, so position 3 gives
		// "custom3". A position outside PreviewPages throws.
		return customOnly ? String.format(CustomPreviewPageUrl, position) : String.format(PreviewPageUrl, PreviewPages.get(position));
	}

	public static final Creator<Issue> CREATOR = creator(Issue.class);
}
