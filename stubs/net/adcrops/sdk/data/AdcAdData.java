package net.adcrops.sdk.data;

/**
 * Adcrops の広告 1 件の代役: タイトルとリンク先。
 */
public class AdcAdData {
	private final String title;
	private final String linkUrl;

	public AdcAdData(String title, String linkUrl) {
		this.title = title;
		this.linkUrl = linkUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
