// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphAction {

    private final String actionType;
    private final Map<String, ShareOpenGraphObject> objects;

    private ShareOpenGraphAction(Builder builder) {
        actionType = builder.actionType;
        objects = new HashMap<>(builder.objects);
    }

    public static final class Builder {
        private String actionType;
        private final Map<String, ShareOpenGraphObject> objects = new HashMap<>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
