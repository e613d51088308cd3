// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphObject {

    private final Bundle properties;

    private ShareOpenGraphObject(Builder builder) {
        properties = new Bundle(builder.properties);
    }

    public static final class Builder {
        private final Bundle properties = new Bundle();

        public Builder putString(String key, String value) {
            properties.putString(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
