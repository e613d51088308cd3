// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

    private final String contentTitle;
    private final String contentDescription;
    private final Uri contentUrl;
    private final Uri imageUrl;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        contentUrl = builder.contentUrl;
        imageUrl = builder.imageUrl;
    }

    /**
     * The Facebook SDK's ShareLinkContent has no putExtras; this stub copies the link into intent
     * extras, and a missing Uri becomes the text "null".
     */
    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("title", contentTitle);
        intent.putExtra("description", contentDescription);
        intent.putExtra("url", String.valueOf(contentUrl));
        intent.putExtra("image_url", String.valueOf(imageUrl));
    }

    public static final class Builder {
        private String contentTitle;
        private String contentDescription;
        private Uri contentUrl;
        private Uri imageUrl;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
