/*
 * Records what the Adjust SDK passes to its package, SDK-click and attribution handlers, once
 * install() has registered the one shared instance with AdjustFactory. Queued activity packages
 * and SDK clicks both go into packages, and pause and resume calls go into sending. Apart from the
 * init overloads, the remaining handler methods do nothing. The activity handler from any init
 * overload is kept so answerAttribution can push a response back into Adjust; answerAttribution
 * must therefore come after Adjust has called init. The writing methods and kinds() hold the
 * instance's lock, and readers on other threads should synchronize on the instance too.
 */
package com.obterex.sdk.marketing;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AttributionResponseData;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.IAttributionHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.ISdkClickHandler;
import com.adjust.sdk.ResponseData;
import com.adjust.sdk.SdkClickResponseData;
import com.adjust.sdk.SessionParameters;
import com.adjust.sdk.SessionResponseData;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Adjust's server, which cannot be had here, as the tests hand it to Adjust through the hooks of
 * AdjustFactory: it keeps the packages that Adjust would send and answers attribution requests
 * with the attribution that a test sets.
 */
public class AdjustBackend implements IPackageHandler, ISdkClickHandler, IAttributionHandler {

    /**
     * One instance serves every test because the AdjustFactory hooks are static. Nothing in this
     * class clears packages, so its entries carry over from test to test.
     */
    public static final AdjustBackend instance = new AdjustBackend();

    public final List<ActivityPackage> packages = new ArrayList<>();
    /**
     * Holds "paused" and "resumed" in the order the calls arrived.
     */
    public final List<String> sending = new ArrayList<>();
    /**
     * Null until Adjust calls one of the init overloads; answerAttribution dereferences it.
     */
    private IActivityHandler activityHandler;

    public static void install() {
        AdjustFactory.setPackageHandler(instance);
        AdjustFactory.setSdkClickHandler(instance);
        AdjustFactory.setAttributionHandler(instance);
    }

    /**
     * Builds a new list of activity kind names under the lock, so the caller can read the result
     * without holding the lock.
     */
    public synchronized List<String> kinds() {
        List<String> kinds = new ArrayList<>();
        for (ActivityPackage activityPackage : packages) {
            kinds.add(activityPackage.getActivityKind().toString());
        }
        return kinds;
    }

    /**
     * All three init overloads only keep the handler. startsSending is ignored; sending is tracked
     * only through pauseSending and resumeSending.
     */
    @Override
    public void init(IActivityHandler activityHandler, Context context, boolean startsSending) {
        this.activityHandler = activityHandler;
    }

    @Override
    public void init(IActivityHandler activityHandler, boolean startsSending) {
        this.activityHandler = activityHandler;
    }

    @Override
    public void init(IActivityHandler activityHandler, ActivityPackage attributionPackage, boolean startsSending) {
        this.activityHandler = activityHandler;
    }

    @Override
    public synchronized void addPackage(ActivityPackage activityPackage) {
        packages.add(activityPackage);
    }

    @Override
    public synchronized void sendSdkClick(ActivityPackage activityPackage) {
        packages.add(activityPackage);
    }

    // Adjust's server answers an attribution request with this attribution.
    public void answerAttribution(AdjustAttribution attribution) {
        // Wraps the given attribution in a response marked successful and passes it straight to
        // the activity handler kept from init.
        AttributionResponseData data = new AttributionResponseData();
        data.attribution = attribution;
        data.success = true;
        activityHandler.launchAttributionResponseTasks(data);
    }

    @Override
    public void getAttribution() {
    }

    @Override
    public synchronized void pauseSending() {
        sending.add("paused");
    }

    @Override
    public synchronized void resumeSending() {
        sending.add("resumed");
    }

    /**
     * Nothing is sent or checked here: packages stay in the list instead of leaving it, and
     * teardown keeps them.
     */
    @Override
    public void sendFirstPackage() {
    }

    @Override
    public void sendNextPackage(ResponseData responseData) {
    }

    @Override
    public void closeFirstPackage(ResponseData responseData, ActivityPackage activityPackage) {
    }

    @Override
    public void updatePackages(SessionParameters sessionParameters) {
    }

    @Override
    public void teardown(boolean deleteState) {
    }

    @Override
    public void teardown() {
    }

    @Override
    public void checkSessionResponse(SessionResponseData sessionResponseData) {
    }

    @Override
    public void checkSdkClickResponse(SdkClickResponseData sdkClickResponseData) {
    }
}
