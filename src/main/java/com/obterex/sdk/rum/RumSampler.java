/*
 * Decides whether RUM events from this install are sent, combining a random sampling decision that
 * is saved on the device with allow and block lists checked for each event. initialize reads the
 * rate and lists from the RUM configuration and then draws or reloads the sampling flag, so it
 * must run before isEventShouldBeSent gives configured results. The flag and the rate it was drawn
 * for are kept in LocalStorageUtils, so an install stays in or out across launches until the
 * configured rate changes.
 */
package com.obterex.sdk.rum;

import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RumSampler {
    private static final String KEY_RUM_SAMPLE_RATE = "rum_sample_rate";
    private static final String KEY_RUM_IS_SAMPLED_OUT = "rum_is_sampled_out";

    private static final String LOG_TAG = RumSampler.class.getSimpleName();

    private static final RumSampler instance = new RumSampler(); //single instance

    /**
     * Fraction of installs kept; the default 1.0 keeps every install, and it is replaced only when
     * the config has sample_rate.
     */
    private double sampleRate = 1.0;

    /**
     * A null list turns that rule off, while an empty list matches nothing.
     */
    private ArrayList<String> eventWhiteList = null;
    private ArrayList<String> serviceNameWhiteList = null;
    private ArrayList<String> userWhiteList = null;
    private ArrayList<String> userBlackList = null;

    private boolean isSampledOut = false;

    /**
     * Counts decimals in the Double.toString form, e.g. 0.25 gives "0.25" and so 2, and 1.0 gives
     * 1.
     */
    private int calculateDigitsAfterFloatingPoint(double number){
        String numberStr = Double.toString(number);
        int indexOfDecimalPoint = numberStr.indexOf('.');

        if (indexOfDecimalPoint < 0){
            return 0;
        }else {
            return numberStr.length() - indexOfDecimalPoint - 1;
        }
    }

    /**
     * A null array gives null, so a missing config key turns its rule off rather than making an
     * empty list.
     */
    private ArrayList<String> convertJSONArrayToArrayList(JSONArray jsonArray){
        ArrayList<String> arrayList = null;

        if (jsonArray != null){
            arrayList = new ArrayList<>();

            String tempStr;

            for (int i=0; i<jsonArray.length(); i++){
                tempStr = jsonArray.optString(i);

                if (tempStr != null){
                    arrayList.add(tempStr);
                }
            }
        }

        return arrayList;
    }

    public static RumSampler getInstance(){
        return instance;
    }

    private boolean isUserSampledOut(){
        boolean isSampledOut;

        isSampledOut = LocalStorageUtils.retrieveBoolean(KEY_RUM_IS_SAMPLED_OUT, false);

        float previousSampleRate;

        previousSampleRate = LocalStorageUtils.retrieveFloat(KEY_RUM_SAMPLE_RATE, 1.0f);

        // A new draw happens only when the configured rate differs from the stored one, and the
        // stored rate defaults to 1.0f, so a first launch at 1.0 keeps the stored flag, which
        // defaults to false.
        if (previousSampleRate != (float)sampleRate){
            //sample rate in the rum_config is changed
            int digitsAfterFloatingPoint;

            digitsAfterFloatingPoint = calculateDigitsAfterFloatingPoint(sampleRate);

            int magnification = 1;

            // scale the rate to an integer range; stop before int overflow
            for (int i=0; i<digitsAfterFloatingPoint && magnification <= Integer.MAX_VALUE / 10; i++){
                magnification *= 10;
            }

            Random random = new Random();

            // E.g. rate 0.25 gives magnification 100 and randomValue in 1..100, where 26..100
            // sample the install out; rate 1.0 gives 1..10, never above 10, so it is always kept.
            int randomValue = random.nextInt(magnification) + 1;

            if (randomValue > (sampleRate * magnification)){
                isSampledOut = true;
            }else{
                isSampledOut = false;
            }

            LocalStorageUtils.save(KEY_RUM_IS_SAMPLED_OUT, isSampledOut);
            LocalStorageUtils.save(KEY_RUM_SAMPLE_RATE, (float)sampleRate);
        }

        return isSampledOut;
    }

    /**
     * initialize RUM sampler
     * @param rumConfig JSON type configuration data for RUM module
     * @throws Exception
     */
    public void initialize(JSONObject rumConfig) throws Exception{
        if (rumConfig != null){
            if (rumConfig.has("sample_rate")){
                sampleRate = rumConfig.optDouble("sample_rate", 1.0);
            }

            eventWhiteList = convertJSONArrayToArrayList(rumConfig.optJSONArray("event_white_list"));

            serviceNameWhiteList = convertJSONArrayToArrayList(rumConfig.optJSONArray("service_name_white_list"));

            userWhiteList = convertJSONArrayToArrayList(rumConfig.optJSONArray("user_white_list"));

            userBlackList = convertJSONArrayToArrayList(rumConfig.optJSONArray("user_black_list"));
        }

        // Runs after the fields are set because the draw uses the new sampleRate; with a null
        // config the previous rate and lists stay.
        isSampledOut = isUserSampledOut();
    }

    /**
     * check if this event should be sent
     */
    public boolean isEventShouldBeSent(RumBaseEvent event){
        // Order matters: a blocked user is dropped even when the event or service is allowed, then
        // the allow lists force sending, and otherwise the sampling flag decides; empty values
        // never match a list.
        if (event.getAttributes() != null && event.getProperties() != null){
            String userId;
            String eventName;

            userId = event.getAttributes().optString("user_id");

            if (userBlackList != null && !userId.isEmpty() && userBlackList.contains(userId)){
                return false;
            }

            eventName = event.getAttributes().optString("event");

            if (eventWhiteList != null && !eventName.isEmpty() && eventWhiteList.contains(eventName)){
                return true;
            }

            String serviceName = event.getProperties().optString("service_name");

            if ((serviceNameWhiteList != null && !serviceName.isEmpty() && serviceNameWhiteList.contains(serviceName)) ||
                (userWhiteList != null && !userId.isEmpty() && userWhiteList.contains(userId))){

                return true;
            }
        }

        return !isSampledOut;
    }
}
