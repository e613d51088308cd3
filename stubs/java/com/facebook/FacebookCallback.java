// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
