// Stand-in for com.facebook.share.model.AppInviteContent of the Facebook SDK.
package com.facebook.share.model;

public class AppInviteContent {
	private final String applinkUrl;
	private final String previewImageUrl;

	private AppInviteContent(Builder builder) {
		applinkUrl = builder.applinkUrl;
		previewImageUrl = builder.previewImageUrl;
	}

	public String getApplinkUrl() {
		return applinkUrl;
	}

	public String getPreviewImageUrl() {
		return previewImageUrl;
	}

	public static class Builder {
		private String applinkUrl;
		private String previewImageUrl;

		public Builder setApplinkUrl(String url) {
			applinkUrl = url;
			return this;
		}

		public Builder setPreviewImageUrl(String url) {
			previewImageUrl = url;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(this);
		}
	}
}
