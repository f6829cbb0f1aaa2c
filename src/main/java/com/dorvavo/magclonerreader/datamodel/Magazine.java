/*
 * Holds one title's guid, set at construction and read through getTitleGuid.
 */
package com.dorvavo.magclonerreader.datamodel;

public class Magazine {

	private String TitleGuid;

	public Magazine(String titleGuid) {
		TitleGuid = titleGuid;
	}

	public String getTitleGuid() {
		return TitleGuid;
	}
}
