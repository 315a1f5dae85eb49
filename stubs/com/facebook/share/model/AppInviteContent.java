/*
 * Holds only the app link URL, unlike the Facebook SDK class, which also carries a preview image
 * URL and promotion fields.
 */
package com.facebook.share.model;

/**
 * Stand-in: what an app invite links to.
 */
public final class AppInviteContent {

	private final String applinkUrl;

	private AppInviteContent(String applinkUrl) {
		this.applinkUrl = applinkUrl;
	}

	public String getApplinkUrl() {
		return applinkUrl;
	}

	public static class Builder {
		private String applinkUrl;

		public Builder setApplinkUrl(String applinkUrl) {
			this.applinkUrl = applinkUrl;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(applinkUrl);
		}
	}
}
