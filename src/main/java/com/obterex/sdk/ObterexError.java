/*
 * Lists the SDK's error kinds as enum constants, each pairing a numeric code with a default
 * English message, with codes grouped by feature area (1xx install and config, 11xx and 12xx
 * accounts, 2xxx social platforms, 3xxx payment, 4xxx analytics). fromCode maps a code back to its
 * constant, getLocalizedErrorMsg looks up an app string resource named after the code, and
 * toJsonString packs the code, the default message, the localized message and optional extra text
 * into one JSON string. The extra field is mutable state held on the constant itself, so every use
 * of that constant shares it.
 */
package com.obterex.sdk;

import android.app.Activity;

import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enum of the errors defined in Obterex SDK.
 */
@SuppressWarnings("unused")
public enum ObterexError {

    // No error.
    ErrorNone(0, "No error"),

    // ObterexSdk installed related error.
    SdkNotInstall(100, "SDK install failed"),
    /**
     * Codes 101 to 106 cover loading and applying the config; 100 is what ObterexSdk.install
     * reports when a loaded config cannot be turned into modules.
     */
    FailedToConnectToConfigServer(101, "Failed to connect to config server"),
    InvalidConfigRequestData(102, "Config server request data failed"),
    FailedToParseConfig(103, "Parse config failed"),
    InvalidConfigData(104, "Invalid game config"),
    /**
     * The callback overload of ObterexSdk.callApi reports this code for a malformed API name, a
     * module that is not enabled, or a failed reflective call.
     */
    ReflectionError(105, "Reflection error"),
    NoLocalConfigFound(106, "No local configuration found"),

    // ObteRex ID related error.
    WrongSignature(1101, "Signature incorrect"),
    FailedCreateID(1102, "Failed to create ObteRex ID, please try again later"),
    WrongGameID(1103, "Incorrect game ID"),
    WrongEmail(1104, "Invalid email"),
    WrongPassword(1105, "Incorrect password"),
    WrongGUID(1106, "Invalid GUID"),
    EmailExisted(1107, "Email has already been used"),
    FailedCreateAccount(1108, "Failed to create account"),
    AccountBound(1109, "This account has already been bound"),
    EmailNotFound(1110, "Unable to find email"),
    LoginFailed(1111, "Login failed"),
    PasswordLength(1112, "Password length error"),
    FailedResetPassword(1113, "Reset password failed"),
    WrongResetPasswordToken(1114, "Reset password failed due to invalid token"),
    EmptyResetPasswordToken(1115, "Reset password failed due to empty token"),
    PasswordNotChanged(1116, "New password is similar to old one"),
    FailedChangePassword(1117, "Change password failed"),
    FailedAccountNotFound(1118, "Account not found"),
    FailedResetPasswordEmail(1119, "Couldn't send password reset email to your email address"),
    FailedWrongGameSetting(1120, "Invalid game settings"),
    FailedResetPasswordTemp(1121, "You have reset your password too many times, please try again later"),
    EmptyFPID(1122, "Empty FPID"),
    WrongPlatformId(1123, "Incorrect platform ID"),
    FailedToBindWithSocialID(1124, "Bind with Social ID failed"),
    ReachLoginLimit(1125, "Login limit exceeded"),
    EmailTooLong(1126, "Email too long"),
    EmptySession(1127, "Session is empty"),
    SessionNotFound(1128, "Session not found"),
    SessionExpired(1129, "Session expired"),
    SessionAppMismatch(1130, "Session and current game ID mismatch"),
    BadPlatformToken(1131, "Platform token error"),
    BadPlatformType(1132, "Platform type error"),
    InvalidPlatformToken(1133, "Platform token invalid"),
    PlatformIdFpidMismatch(1134, "Platform ID and Obterex ID do not match"),
    PlatformInfoNotFound(1135, "Platform information is not found"),
    BadMobileCountryCode(1136, "Mobile country code is invalid"),
    BadMobileNumber(1137, "Mobile number is invalid"),
    MobileExist(1138, "This mobile number has been taken"),
    MobileNotFound(1139, "This mobile number does not exist"),
    FailedGenerateConfirmCode(1140, "Failed to generate confirmation code"),
    BadConfirmCode(1141, "Confirmation code is invalid"),
    MobileNotConfirmed(1142, "This mobile number has not been confirmed"),
    FailedResetPasswordMobile(1143, "Failed to reset password for this mobile number"),

    // Account related error.
    UnknownAccountType(1200, "Account type unknown"),
    /**
     * The 12xx codes describe the SDK's own login state and account server, separate from the 11xx
     * ID service codes above.
     */
    UserNotLoggedIn(1201, "User not logged in"),
    UserAlreadyLoggedIn(1202, "User already logged in"),
    LoginInProgress(1203, "Another login currently in progress"),
    WrongLoginParams(1204, "Login parameters invalid"),
    FailedLoginAccount(1205, "Login failed"),
    AccountBoundToOther(1206, "Bind account failed"),
    FailedToConnectToAccountServer(1207, "Connect to account server failed"),
    FailedToParseAccountResponse(1208, "Failed to parse account response data"),

    // WeChat related error.
    WechatClientIssue(2000, "WeChat: Client error"),
    WechatUserCancel(2001, "WeChat: User cancelled action"),
    WechatLoginFailed(2002, "WeChat: User login failed"),
    WechatDiffId(2003, "WeChat: Inconsistent WeChat accounts"),
    WechatNotInWhiteList(2004, "WeChat: Not in White List"),
    WechatAccountBoundToOther(2005, "WeChat: Obterex ID is already bound to another account"),
    WechatGetUserDataFailed(2006, "WeChat: Failed to get user data"),
    WechatException(2007, "WeChat: Undefined exception"),
    WechatGetFriendsDataFailed(2008, "WeChat: Get friends data failed"),

    // Facebook related error.
    FacebookNotLoggedIn(2100, "Facebook: User not logged in"),
    FacebookLoginFailed(2101, "Facebook: User login failed"),
    FacebookGetUserDataFailed(2102, "Facebook: Failed to get user data"),
    FacebookSendRequestError(2103, "Facebook: Failed to send game invite"),
    FacebookUserCanceledAction(2104, "Facebook: User cancelled action"),
    FacebookException(2105, "Facebook: User cancelled action"),
    FacebookAccountBoundToOther(2106, "Facebook: ObteRex ID is already bound to another account"),
    FacebookGetFriendsDataFailed(2107, "Facebook: Get friends data failed"),
    FacebookNeedUserFriendsPermission(2108, "Facebook: Friends permission required"),

    // VK related error.
    VkNotLoggedIn(2200, "VK: User not logged in"),
    VkLoginFailed(2201, "VK: User login failed"),
    VkCaptchaError(2202, "VK: Captcha error"),
    VkAccessDenied(2203, "VK: Access denied"),
    VkAcceptUserTokenFailed(2204, "VK: Accept user token failed"),
    VkReceiveNewTokenFailed(2205, "VK: Get user token failed"),
    VkRenewTokenFailed(2206, "VK: Token renew failed"),
    VkException(2207, "VK: Undefined exception"),
    VkUserCanceledAction(2208, "VK: User cancelled action"),
    VkGetUserDataFailed(2209, "VK: Failed to get user data"),
    VkAccountBoundToOther(2210, "VK: ObteRex ID is already bound to another account"),
    VkGetFriendsDataFailed(2211, "VK: Get friends data failed"),

    // Google Plus related error.
    GooglePlusCurrentPersonIsNull(2300, "Google Plus: Get current user data failed"),
    GooglePlusGetAccessTokenFailed(2301, "Google Plus: Get user token failed"),
    GooglePlusConnectionFailed(2302, "Google Plus: Connection failed"),
    GooglePlusAccountBoundToOther(2303, "Google Plus: ObteRex ID is already bound to another account"),

    // Payment related error.
    FailedToConnectPaymentServer(3000, "Connection to payment server failed"),
    InvalidPaymentRequestData(3001, "Payment request data invalid"),
    FailedToParsePaymentResponse(3002, "Failed to parse payment response data"),
    UnsuccessfulPaymentResponsedata(3003, "Payment server response invalid"),
    /**
     * These 39xx codes are declared with the payment group but are numbered above the 31xx Google
     * Iab group; fromCode still finds them, because it compares codes rather than positions.
     */
    NonSuccessGetLocalPackagesResponse(3900, "Non-successful get_local_pacakges response"),
    ErrorParsingGetLocalPackagesResponse(3901, "Error parsing get_local_pacakges response"),
    ErrorSendingGetLocalPackagesRequest(3902, "Error sending get_local_pacakges request"),

    // Virtual Payment (Google Iab) related error.
    InitGoogleIabFailed(3100, "Google Iab: Initialization error"),
    GoogleIabFailedToBuy(3101, "Google Iab: Purchase failed"),
    GoogleAccountNotConfigured(3102, "Google Iab: Google account not configured"),
    GoogleIabFailedToConsume(3103, "Google Iab: Unable to complete purchase"),
    GoogleIabUserCanceled(3104, "Google Iab: User canceld the purchase"),
    GoogleIabItemUnavailable(3105, "Google Iab: The item is not available"),
    GoogleIabAlreadyOwned(3106, "Google Iab: The item is already owned, you could try restart the game to get the item"),

    // Analytics (BI) related error.
    BiNoSuchEvent(4000, "BI: No such BI event"),
    BiEventPropertiesNotValid(4001, "BI: BI event properties are not valid"),

    // Unspecific.
    ErrorUnspecific(9999, "Unspecific error");

    /**
     * Code and message are fixed at construction; only extra changes afterwards.
     */
    private int errorCode;
    private String errorMsg;
    /**
     * Set through setExtra and kept on the enum constant, so a value set for one report stays
     * visible to every later use of the same constant until it is replaced.
     */
    private String extra; // Extra information of the error.

    ObterexError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Scans all constants in declaration order and returns the one whose code matches, so
     * fromCode(2101) gives FacebookLoginFailed. No two constants share a code, so the first match
     * is the only one. A code with no constant, such as 5000 or a negative number, falls back to
     * ErrorUnspecific rather than null.
     */
    public static ObterexError fromCode(int errorCode) {
        ObterexError result = ErrorUnspecific;

        for (ObterexError error : ObterexError.values()) {
            if (error.getIntValue() == errorCode) {
                result = error;
                break;
            }
        }

        return result;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public int getIntValue() {
        return this.errorCode;
    }

    // Get the locale error message from resource.
    public String getLocalizedErrorMsg() {
        Activity activity = ContextUtils.getCurrentActivity();
        // Codes below 1000 get a leading zero: 101 becomes "0101" and ErrorNone's 0 becomes "00",
        // while 1101 stays "1101". The resource name looked up is then fp__error_0101 or
        // fp__error_1101.
        String codeString = this.errorCode / 1000 == 0 ? "0" + this.errorCode : "" + this.errorCode;
        // getIdentifier returns 0 when the app has no string resource by that name; the lookup
        // below then fails inside the try.
        int resId = activity.getResources().getIdentifier("fp__error_" + codeString, "string", activity.getPackageName());

        try {
            // getString throws Resources.NotFoundException for an unknown id such as 0; it is
            // caught and the default English message is returned instead, so a missing translation
            // does not fail the call.
            return activity.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorMsg;
    }

    // Set extra information.
    public void setExtra(String extra) {
        // The value is shared by every later toJsonString call on this constant; passing null
        // removes the extra field from that output.
        this.extra = extra;
    }

    // Convert the current ObterexError object to JSON string.
    public String toJsonString() {
        // Stays null if building the JSON throws, so callers get null rather than a partial
        // string.
        String jsonString = null;
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("errorMsg", errorMsg);
            // Resolved through the current activity on every call, so the localized text follows
            // the locale in effect at conversion time.
            jsonObject.put("errorLocalizedMsg", getLocalizedErrorMsg());
            // The extra key appears only when set: FacebookLoginFailed with no extra yields just
            // errorCode 2101, errorMsg and errorLocalizedMsg.
            if (extra != null) {
                jsonObject.put("extra", extra);
            }

            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }
}
