// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
package com.facebook.share.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = Collections.unmodifiableList(new ArrayList<>(builder.photos));
    }

    // The captions, and how many photos hold an image.
    @Override
    public void putExtras(Intent intent) {
        ArrayList<String> captions = new ArrayList<>();
        int images = 0;
        for (SharePhoto photo : photos) {
            captions.add(photo.getCaption());
            images += photo.getBitmap() == null ? 0 : 1;
        }
        intent.putStringArrayListExtra("captions", captions);
        intent.putExtra("images", images);
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
