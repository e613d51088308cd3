// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {

    private final String previewPropertyName;
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(Builder builder) {
        previewPropertyName = builder.previewPropertyName;
        action = builder.action;
    }

    public static final class Builder {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
