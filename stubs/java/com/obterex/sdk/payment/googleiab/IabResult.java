// Stand-in for Google Play billing, a billing service that is not part of this project: a plain
// replacement with the members that the Google Play billing helper calls.
package com.obterex.sdk.payment.googleiab;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
