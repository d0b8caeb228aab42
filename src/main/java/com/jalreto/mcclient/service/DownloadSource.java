/*
 * Each constant carries a fixed title, which DownloadResult.getMessage puts in front of the
 * success or failure text shown to the user.
 */
package com.jalreto.mcclient.service;

/**
 * What a download fetched; it names the download in the texts shown to the user.
 */
public enum DownloadSource {
	/** The feature file of the features menu. */
	FEATURE_FILE("Feature file"),
	/** The least-cost-routing table. */
	LCR("LCR table"),
	/** The report of a changed SIM card. */
	SIM_SWITCH("SIM switch");

	private final String title;

	DownloadSource(final String title) {
		this.title = title;
	}

	/**
	 * @return the name of the download shown to the user
	 */
	public String getTitle() {
		return title;
	}
}
