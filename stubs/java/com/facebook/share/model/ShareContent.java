// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {

    // What the share dialog shows the player, handed to it as extras.
    public void putExtras(Intent intent) {
    }
}
