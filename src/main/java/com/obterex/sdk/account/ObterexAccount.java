/*
 * Account module that drives login, registration, binding, unbinding and password changes through
 * the shared ObterexSession and the WindowManager window stack, and reports each outcome to an
 * app-supplied Delegate. Public entry points build string key-value maps and hand them to the
 * session's authenticate or unbind, or to RequestHelper. Social types first call the
 * "Social.login" API to get a uid and access token. The protected on* callbacks route each result
 * to the open window or to the delegate; bind results that arrive while the user center is open
 * are also queued for the delegate in a static JobQueue that runJobsInQueue drains. Calls must
 * come in this order: setDelegate, initialize, openSession, then login or bind, with
 * forceBindingFlag linking onOpenSession to the bind callbacks.
 */
package com.obterex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObterexAccount extends BaseModule {

    /**
     * Static, so queued jobs are shared by every instance. It holds delegate notifications for
     * bind results that occur while the user center is on the window stack, and they run only when
     * runJobsInQueue is called.
     */
    private static final JobQueue jobQueue = new JobQueue();
    
    private final static String LOG_TAG = ObterexAccount.class.getSimpleName();
    /**
     * Created eagerly and returned by getInstance. The constructor is public, so other instances
     * can exist, but showLoginWelcome reads its session through this one.
     */
    private final static ObterexAccount instance = new ObterexAccount();
    /**
     * Cache for getAvailableAccountTypes. It is null until a server response is parsed and is not
     * reset anywhere in this class.
     */
    private static Set<ObterexAccountType> availableAccountTypes;

    /**
     * Receives every account event. openSession refuses to run while it is null, and the callbacks
     * call it directly, so it must be set before any event can fire.
     */
    private Delegate delegate;
    /**
     * Feature switches exposed through the isEnable... getters. The constructor sets their
     * defaults and initialize overrides them only for the config keys that are present.
     */
    private boolean enableCheckSession;
    private boolean enableWelcomeMessage;
    private boolean enableBindAccountInUserCenter; 
    private boolean enableSwitchAccountInUserCenter; 
    private boolean enableChangePassword;
    private boolean enableLogoutInUserCenter; 
    private boolean enableSwitchToBoundAccount; 
    private boolean enableFanpage;
    private boolean enableForceBinding;
    /**
     * Minimum time since first login before the bind window is forced. The default of 3 * 24 *
     * 3600 * 1000 is 259,200,000 ms, which is three days.
     */
    private long forceBindingAfterMillis;
    private String fanpageUrl;

    /**
     * Set by onOpenSession when it starts a forced bind. The next bind success or error outside
     * the user center clears it and turns that result into onLoginSuccess, so the delegate never
     * gets a bind callback for the forced bind.
     */
    private boolean forceBindingFlag;
    
    /**
     * Defaults: the welcome message, session check and every user-center feature are on; forced
     * binding and the fanpage are off.
     */
    public ObterexAccount() {
        enableWelcomeMessage = true;
        enableForceBinding = false;
        // The 1000L literal makes the whole product a long before it is stored.
        forceBindingAfterMillis = 3 * 24 * 3600 * 1000L;
        enableBindAccountInUserCenter = true;
        enableSwitchAccountInUserCenter = true;
        enableLogoutInUserCenter = true;
        enableSwitchToBoundAccount = true;
        enableChangePassword = true;
        enableFanpage = false;
        enableCheckSession = true;
    }

    public static ObterexAccount getInstance() {
        return instance;
    }


    /**
     * Shows a popup at the top of the current activity whose text is a string resource with "{}"
     * replaced by an identifier that depends on the account group. A Handler dismisses the popup
     * after 3 seconds. Nothing is shown unless the session is opened and has an account type.
     */
    private void showLoginWelcome() {
        final Activity activity = ContextUtils.getCurrentActivity();
        // Without a window there is nowhere to anchor the popup, so the method logs and returns.
        final Window window = activity.getWindow();
        if (window == null) {
            Log.w(LOG_TAG, "Could not get current active window.");
            return;
        }
        final PopupWindow welcomePopup ;
        View view = ((LayoutInflater) activity.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fp__account_login_welcome, null);

        String msg = activity.getResources().getString(R.string.fp__account_login_welcome);

        // Express accounts show the fpid and Email accounts show the email. Social accounts show
        // the platform name followed by the enum constant name in parentheses, or fall back to the
        // fpid when no name is stored.
        ObterexSession session = ObterexAccount.getInstance().getSession();
        if (session.isOpened() && session.getAccountType() != null) {
            switch(session.getAccountType().getGroup()) {
            case Express:
                msg = msg.replace("{}", session.getFpid());
                break;
            case Email:
                msg = msg.replace("{}", session.getEmail());
                break;
            case Social:
                if (session.getSnsName() == null) {
                    msg = msg.replace("{}", session.getFpid());
                }
                else {
                    msg = msg.replace("{}", session.getSnsName() + " (" + session.getAccountType().name() + ")");
                }
                break;
            // For an unknown group only a log is written; msg still holds the literal "{}" and is
            // shown as it is.
            default:
                Log.e(LOG_TAG, "Error in showLoginWelcome(): Unknown login type.");
            }

            TextView textView = view.findViewById(R.id.fp__account_login_welcome_msg);
            if (msg != null) {
                textView.setText(msg);
                welcomePopup = new PopupWindow(view);
                if (welcomePopup != null) {
                    // The popup spans the width; the height is 200 pixels.
                    welcomePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    welcomePopup.setHeight(200);
                    welcomePopup.setAnimationStyle(R.style.fp__account_login_welcome_popup_slide);
                    // new Handler() binds to the calling thread's Looper, so this method has to
                    // run on a thread that has one, such as the UI thread. The delayed task
                    // dismisses the popup only if it is still showing.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (welcomePopup != null && welcomePopup.isShowing()) {
                                welcomePopup.dismiss();
                            }
                        }
                    }, 3000);

                    // getWindowVisibleDisplayFrame fills rect with the area not covered by system
                    // decorations, so rect.top used as the y offset places the popup just below
                    // them.
                    Rect rect = new Rect();
                    window.getDecorView().getWindowVisibleDisplayFrame(rect);
                    welcomePopup.showAtLocation(activity.getWindow().getDecorView()
                            .<View>findViewById(android.R.id.content), Gravity.TOP, 0, rect.top);
                }
            } 
        }
    }

    /**
     * Show the bind window for the logged-in user.
     */
    public void bind() {
        bind(null, null);
    }

    /**
     * Bind the logged-in user with the specified ObterexAccountType.
     * @param accountType The ObterexAccountType to bind, or null to show the bind window.
     */
    public void bind(ObterexAccountType accountType) {
        bind(accountType, null);
    }

    /**
     * Bind the logged-in user with the specified type of account.
     * @param accountType The ObterexAccountType to bind, or null to show the bind window.
     *                    Express type cannot be bound.
     * @param params The parameters to use for the accountType, passed in key-values. Params can be null. 
     *               For Email type, the params will be email and password.
     *               For social types, params are ignored and the account is obtained from the Social module.
     */
    public void bind(final ObterexAccountType accountType, Map<String, String> params) {
        // Binding attaches a second identity to an existing account, so an active session is
        // required. Without one the method only logs and calls no callback.
        if (!isUserLoggedIn()) {
            Log.e(LOG_TAG, "User is not logged in.");
            return;
        }
        if (accountType == null) {
            // A null type lets the user pick the account in the bind window.
            WindowManager.getInstance().showBind();
        }
        else if (accountType.equals(ObterexAccountType.Express)) {
            // Express account cannot be bound with.
            onBindAccountError(ObterexError.ErrorUnspecific);
        }
        else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
            // Social binding asks the Social module for credentials first. Unlike social login,
            // the request also carries the current session's fpid, which ties the social identity
            // to the logged-in account.
            Bundle bundle = new Bundle();
            bundle.putString("social_type", accountType.getSocialType());
            ObterexSdk.callApi("Social.login", bundle, new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject rspJson) {
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("method", accountType.getApi());
                        params.put("fpid", getSession().getFpid());
                        // platform_id is "<platform>:<uid>"; for example, platform "ab" and uid
                        // "123" give "ab:123". A response without uid or access_token throws
                        // JSONException, and email and name are optional.
                        params.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(), 
                                rspJson.getString("uid")));
                        params.put("access_token", rspJson.getString("access_token"));
                        if (rspJson.has("email")) {
                            params.put("platform_email", rspJson.getString("email"));
                        }
                        if (rspJson.has("name")) {
                            params.put("platform_name", rspJson.getString("name"));
                        }
                        
                        getSession().authenticate(accountType, params);
                    } catch(JSONException ex) {
                        ex.printStackTrace();
                        onBindAccountError(ObterexError.FailedToBindWithSocialID);
                    }
                }
                @Override
                public void onError(ObterexError error) {
                    onBindAccountError(ObterexError.FailedToBindWithSocialID);
                }});
        }
        else { // Email type.
            // The caller's map is changed in place: "method" and "fpid" are added and replace any
            // values the caller put there. A null map becomes a new map holding just those two
            // keys.
            if (params == null) {
                params = new HashMap<String, String>();
            }
            params.put("method", "signup");
            params.put("fpid", getSession().getFpid());
            getSession().authenticate(accountType, params);
        }
    }

    /**
     * Does not check the login state itself; it sends the current fpid with game id and key
     * through RequestHelper. A success response must contain "fpid". Both outcomes go to handlers
     * that only forward to the change-password window, so the result is dropped if that window is
     * not open.
     */
    public void changePassword(String oldPassword, String newPassword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", ContextUtils.getGameId());
        params.put("game_key", ContextUtils.getGameKey());
        params.put("method", "change_password");
        params.put("fpid", ObterexSession.getInstance().getFpid());
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);

        RequestHelper.request(params, new RequestHelper.OnRequestListener() {

            @Override
            public void onSuccess(JSONObject rsp) {
                try {
                    Log.i(LOG_TAG, "changePassword success = " + rsp.toString());
                    onChangePasswordPending(rsp.getString("fpid"));
                }catch(JSONException e) {
                    e.printStackTrace();
                    onChangePasswordError(ObterexError.FailedChangePassword);
                }
            }

            @Override
            public void onError(ObterexError error) {
                Log.i(LOG_TAG, "changePassword error = " + error.toString());
                onChangePasswordError(error);
            }
        });
    }

    /**
     * Generate a new device guid and log in with a new Express account.
     */
    public void createNewExpressAccount() {
        // The new guid is the MD5 of the Android ID joined with the current time in milliseconds,
        // so every call stores a different value under "guid".
        LocalStorageUtils.save("guid", DeviceUtils.md5(DeviceUtils
                .getAndroidId(ContextUtils.getCurrentActivity()) + System.currentTimeMillis()));

        // login does nothing if a user is already logged in or the session is not open; in those
        // cases the guid has still been replaced.
        login(ObterexAccountType.Express);
    }

    public interface OnGetAccountTypesListener{
        void onSuccess(Set<ObterexAccountType> types);
        void onError(ObterexError error);
    }


    /**
     * Get all available account types. The result is requested from the server once and then cached.
     * Social types are only included if the corresponding ObterexSocial modules are enabled.
     * @param listener receives a set of ObterexAccountType representing all available accountTypes, or an error.
     */
    public void getAvailableAccountTypes(final OnGetAccountTypesListener listener) {
        // A cached result is delivered synchronously, and every caller receives the same Set
        // instance.
        if (availableAccountTypes != null) {
            listener.onSuccess(availableAccountTypes);
        }
        else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "retrieve_signin_methods");
            params.put("game_id", ContextUtils.getGameId());
                     
            RequestHelper.request(params, new RequestHelper.OnRequestListener() {

                @Override
                public void onSuccess(JSONObject rsp) {
                    try {
                        // getJSONArray throws JSONException when "signin_methods" is missing, so
                        // that case ends in the catch below with FailedToParseAccountResponse.
                        JSONArray methods = rsp.getJSONArray("signin_methods");
                        if (methods == null) {
                            listener.onError(ObterexError.FailedToParseAccountResponse);
                            return;
                        }
                        // The field is assigned before the loop, so a response that fails partway
                        // still leaves a partly filled set cached for later calls, while this
                        // listener gets an error.
                        availableAccountTypes = new HashSet<ObterexAccountType>();
                        for (int i = 0; i < methods.length(); ++i) {
                            // Names are lowercased before lookup. Unrecognized names are skipped
                            // with a warning, and the HashSet drops duplicates.
                            String name = methods.getString(i).toLowerCase();
                            ObterexAccountType type = ObterexAccountType.fromString(name);
                            if (type == null) {
                                Log.w(LOG_TAG, "Unrecognized account type: " + name);
                                continue;
                            }
                            if (type.getGroup().equals(ObterexAccountType.Group.Social)) {
                                // A social type is kept only if the "social" helper named after
                                // the type's lowercased enum name is enabled; otherwise it is
                                // logged and dropped.
                                if (!ObterexSdk.isModuleHelperEnabled("social", type.name().toLowerCase())) {
                                    Log.w(LOG_TAG, String.format("Social module %s not enabled.", type.name()));
                                }
                                else {
                                    availableAccountTypes.add(type);
                                }
                            }
                            else {
                                availableAccountTypes.add(type);
                            }
                        }

                        listener.onSuccess(availableAccountTypes);
                    } catch(JSONException ex) {
                        ex.printStackTrace();
                        listener.onError(ObterexError.FailedToParseAccountResponse);
                    }

                }

                @Override
                public void onError(ObterexError error) {
                    listener.onError(error);
                }
            });
        }
    }

    public String getFanpageUrl() {
        return fanpageUrl;
    }

    public ObterexSession getSession() {
        return ObterexSession.getInstance();
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Only the first call applies config; later calls keep the first config and only log a
        // warning.
        if (isModuleInitialized()) {
            Log.w(LOG_TAG, "ObterexAccount.initialize() is called more than once, please check your codes.");
            return ;
        }
        
        if (config.has("enable_welcome_msg")) {
            enableWelcomeMessage = config.getBoolean("enable_welcome_msg");
        }
        // force_binding_after_seconds is read only when enable_force_binding_window is present.
        // For example, 86400 becomes 86,400,000 ms, one day.
        if (config.has("enable_force_binding_window")) {
            enableForceBinding = config.getBoolean("enable_force_binding_window");
            if (config.has("force_binding_after_seconds")) {
                forceBindingAfterMillis = config.getLong("force_binding_after_seconds") * 1000L;
            }
        }
        if (config.has("enable_bind_account")) {
            enableBindAccountInUserCenter = config.getBoolean("enable_bind_account");
        }
        if (config.has("enable_switch_account")) {
            enableSwitchAccountInUserCenter = config.getBoolean("enable_switch_account");
        }
        if (config.has("enable_change_password")) {
            enableChangePassword = config.getBoolean("enable_change_password");
        }
        if (config.has("enable_logout")) {
            enableLogoutInUserCenter = config.getBoolean("enable_logout");
        }
        if (config.has("enable_switch_to_bound_account")) {
            enableSwitchToBoundAccount = config.getBoolean("enable_switch_to_bound_account");
        }
        // Both keys must be present; if only one is given, the fanpage stays off and the URL stays
        // null.
        if (config.has("enable_fanpage") && config.has("fanpage_url")) {
            enableFanpage = config.getBoolean("enable_fanpage");
            fanpageUrl = config.getString("fanpage_url");
        }

        if (config.has("enable_check_session")) {
            enableCheckSession = config.getBoolean("enable_check_session");
        }

        // These run last, so if a getBoolean above throws on a value of the wrong type, the module
        // stays uninitialized and a later call can retry. Fields assigned before the throw keep
        // their new values.
        this.moduleConfig = config;
        moduleInitialized = true; 
    }

    public boolean isEnableBindAccountInUserCenter() {
        return enableBindAccountInUserCenter;
    }

    public boolean isEnableChangePassword() {
        return enableChangePassword;
    }

    public boolean isEnableCheckSession() {
        return enableCheckSession;
    }

    public boolean isEnableFanpage() {
        return this.enableFanpage;
    }


    public boolean isEnableLogoutInUserCenter() {
        return enableLogoutInUserCenter;
    }

    public boolean isEnableSwitchAccountInUserCenter() {
        return enableSwitchAccountInUserCenter;
    }

    public boolean isEnableSwitchToBoundAccount() {
        return enableSwitchToBoundAccount;
    }
    
    /**
     * Determine if user has logged in, i.e. the session is active.
     * @return true if the session is active.
     */
    public boolean isUserLoggedIn() {
        // An opened session is not enough here; logged-in means active. login and register instead
        // check isOpened.
        ObterexSession session = getSession();
        return session.isActive();
    }

    /**
     * Show the login window if the user has not logged in yet.
     */
    public void login() {
        login(null, null);
    }

    /**
     * Make a login request with specified type if the user has not logged in yet.
     * @param accountType The ObterexAccountType to login with, or null to show the login window.
     */
    public void login(ObterexAccountType accountType) {
        login(accountType, null);
    }

    /**
     * Make a login request with specified parameters if the user has not logged in yet.
     * The session must have been opened before.
     * @param accountType The ObterexAccountType to login with, or null to show the login window.
     * @param params The parameters to use for non-social account types, can be null.
     *               Social types obtain their login parameters from the Social module.
     */
    public void login(final ObterexAccountType accountType, Map<String, String> params) {
        // Already logged in means no request and no callback at all.
        if (!isUserLoggedIn()) {
            ObterexSession session = getSession();
            // The session must have been opened through openSession before any login request can
            // be authenticated.
            if (!session.isOpened()) {
                Log.e(LOG_TAG, "Session not open, please call openSession() first().");
                return ;
            }
            
            if (accountType == null) {
                WindowManager.getInstance().showLogin();
            }
            else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                // Same credential flow as social bind but without fpid, so the server treats it as
                // a login. Social module errors are passed through unchanged, and a response
                // missing uid or access_token becomes ErrorUnspecific.
                Bundle bundle = new Bundle();
                bundle.putString("social_type", accountType.getSocialType());
                ObterexSdk.callApi("Social.login", bundle, new ObterexCallback() {
                    @Override
                    public void onSuccess(JSONObject rspJson) {
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("method", accountType.getApi());
                            params.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(), 
                                    rspJson.getString("uid")));
                            params.put("access_token", rspJson.getString("access_token"));
                            if (rspJson.has("email")) {
                                params.put("platform_email", rspJson.getString("email"));
                            }
                            if (rspJson.has("name")) {
                                params.put("platform_name", rspJson.getString("name"));
                            }
                            
                            getSession().authenticate(accountType, params);
                        } catch(JSONException ex) {
                            ex.printStackTrace();
                            onLoginError(ObterexError.ErrorUnspecific);
                        }
                    }
                    @Override
                    public void onError(ObterexError error) {
                        onLoginError(error);
                    }});
            }
            else{
                // For Email, Express and other non-social types, the caller's map is changed in
                // place with "method" set from the type's API name. With a null map, for example
                // for Express, only "method" is sent.
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                
                params.put("method", accountType.getApi());
                getSession().authenticate(accountType, params);
            }
        }
    }

    /**
     * Logout current user.
     */
    public void logout() {
        if (isUserLoggedIn()) {
            ObterexSession session = getSession();
            ObterexAccountType type = session.getAccountType();

            // The Social module is signed out through the overload taking explicit parameter
            // classes, with no callback, and the local session logs out right after without
            // waiting for it.
            if (type.getGroup().equals(ObterexAccountType.Group.Social)) { 
                Bundle bundle = new Bundle();
                bundle.putString("social_type", type.getSocialType());
                ObterexSdk.callApi("Social.logout", new Class[] {Bundle.class}, bundle);
            }

            session.logout();
        }
        else {
            Log.w(LOG_TAG, "User not logged in.");
        }
    }

    /**
     * Show the window for switching to the bound social account.
     */
    public void needSocialReLogin() {
        WindowManager.getInstance().showSwitchToBoundAccount();
    }
    
    public void onAccountMismatchCancel() {
        // Cancelling the mismatch prompt restarts social login, which can show the prompt again if
        // the user picks another account.
        socialReLogin();
    }
    
    /**
     * Uses the sns id, token and name that socialReLogin stored on the session when it saw a
     * different account, so it is only meaningful after that path. No platform_email is sent
     * because that branch does not store one.
     */
    public void onAccountMismatchContinue() {
        ObterexSession session = getSession();
        ObterexAccountType type = session.getAccountType();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", type.getApi());
        params.put("platform_id", session.getSnsId());
        params.put("access_token", session.getSnsAccessToken());
        if (session.getSnsName() != null) {
            params.put("platform_name", session.getSnsName());
        }

        session.authenticate(type, params);
    }

    /**
     * With the user center not on the stack and forceBindingFlag set, a bind error is not reported
     * as an error. The flag is cleared and the login is completed through onLoginSuccess, so a
     * failed or cancelled forced bind still completes the login.
     */
    protected void onBindAccountError(ObterexError error) {
        // With the user center closed, a forced bind's error still counts as a completed login;
        // otherwise the bind window and then the delegate are told.
        if (!WindowManager.getInstance().isUserCenterInStack()){
            if(this.forceBindingFlag) {
                this.forceBindingFlag = false;
                onLoginSuccess(getSession());
            }else {

                WindowManager.getInstance().onBindAccountError(error);
                delegate.onBindAccountError(error);
            }
        }
        else {
            // With the user center open, the window gets the error now and the delegate gets it
            // only when runJobsInQueue runs. The flag is neither checked nor cleared on this path.
            jobQueue.add(new JobQueue.Job() {
                public void run() {
                    ObterexAccount.this.delegate.onBindAccountError(error);
                }
            });
            WindowManager.getInstance().onBindAccountError(error);
        }
    }

    /**
     * Like onBindAccountError, a forced bind outside the user center ends in onLoginSuccess
     * rather than onBindAccountSuccess.
     */
    protected void onBindAccountSuccess(final ObterexSession session) {
        if (!WindowManager.getInstance().isUserCenterInStack()){
            if(this.forceBindingFlag) {
                this.forceBindingFlag = false;
                onLoginSuccess(session);
            }else {
                delegate.onBindAccountSuccess(session);
            }
        }
        else {
            // Same split as the error path: the window is notified at once and the delegate later
            // through the job queue.
            jobQueue.add(new JobQueue.Job() {
                public void run() {
                    ObterexAccount.this.delegate.onBindAccountSuccess(session);
                }
            });
            WindowManager.getInstance().onBindAccountSuccess();
        }
    }

    /**
     * Has no delegate fallback; the result is dropped unless the change-password window is open.
     */
    protected void onChangePasswordError(ObterexError error) {
        if (WindowManager.getInstance().isChangePasswordInStack()) {
            WindowManager.getInstance().onChangePasswordError(error);
        }
    }

    protected void onChangePasswordPending(String fpid) {
        if (WindowManager.getInstance().isChangePasswordInStack()) {
            WindowManager.getInstance().onChangePasswordPending(fpid);
        }
    }

    public void onCloseUserCenter() {
        delegate.onCloseUserCenter();
    }

    /**
     * Only the main login window or the delegate gets the error, never both.
     */
    protected void onLoginError(ObterexError error) {
        if (WindowManager.getInstance().isMainLoginInStack()) {
            WindowManager.getInstance().onLoginError(error);
        }
        else {
            delegate.onLoginError(error);
        }
    }

    /**
     * The last-used fpid is stored first. Any open windows are told, the login is logged, the
     * delegate is called, and only then is the welcome popup shown.
     */
    protected void onLoginSuccess(final ObterexSession session) {
        LocalStorageUtils.save(ContextUtils.KEY_RECENTLY_USERID, session.getFpid());
        if (WindowManager.getInstance().getStackSize() != 0) {
            WindowManager.getInstance().onLoginSuccess();
        }
        ObterexSdk.logUserLogin(session.getFpid());
        delegate.onLoginSuccess(session);
        
        if (enableWelcomeMessage) {
            showLoginWelcome();
        } 
    }

    protected void onLogout() {
        if (WindowManager.getInstance().isUserCenterInStack()) {
            WindowManager.getInstance().onLogout();
        }
        ObterexSdk.logUserLogout();
        delegate.onLogout();
    }

    /**
     * The delegate always hears about the opened session before any login result.
     */
    protected void onOpenSession(boolean isLoggedIn) {
        delegate.onOpenSession(isLoggedIn);

        if (isLoggedIn) {
            ObterexSession session = getSession();
            // Example: with the default threshold of 259,200,000 ms, a first login four days ago
            // gives 345,600,000 ms, which is larger, so bind() opens the bind window and the
            // delegate's onLoginSuccess waits for the bind result. A difference exactly equal to
            // the threshold counts as a normal login.
            long millisSinceFirstLogin = System.currentTimeMillis() - session.getFirstLoginMillis();
            if(enableForceBinding && millisSinceFirstLogin > this.forceBindingAfterMillis) {
                this.forceBindingFlag = true;
                bind();
            }else {
                onLoginSuccess(getSession());
            }
        }
    }

    @Override
    public void onPause() {
        WindowManager.getInstance().onPause();
    }

    /**
     * Errors go to the reset-password window if it is open, otherwise to the delegate.
     */
    protected void onResetPasswordError(ObterexError error) {
        if (WindowManager.getInstance().isResetPasswordInStack()) {
            WindowManager.getInstance().onResetPasswordError(error);

        }
        else {
            delegate.onResetPasswordError(error);
        }
    }

    protected void onResetPasswordPending(String email) {
        if (WindowManager.getInstance().isResetPasswordInStack()) {
            WindowManager.getInstance().onResetPasswordPending(email);
        }
        else {
            delegate.onResetPasswordPending(email);
        }
    }

    @Override
    public void onResume() {
        WindowManager.getInstance().onResume();
    }

    /**
     * Called when switching to a social account is cancelled: 
     * the session falls back to the Express type and the login is completed.
     */
    public void onSwitchToSocialLoginCancel() {
        // The session falls back to Express and is activated and saved. The delegate is then told
        // of the open session and the login directly, which skips onOpenSession's forced-binding
        // check.
        ObterexSession session = this.getSession();
        session.setAccountType(ObterexAccountType.Express);
        session.activate();
        session.save();
        delegate.onOpenSession(true);
        onLoginSuccess(session);
    }


    protected void onUnbindAccountError(ObterexError error) {
        delegate.onUnbindAccountError(error);
    }

    protected void onUnbindAccountSuccess(ObterexSession session) {
        delegate.onUnbindAccountSuccess(session);
    }
    
    /**
     * Open the session. The delegate must have been set before.
     */
    public void openSession() {
        // Without a delegate the session is left unopened and only a log is written.
        if (delegate == null) {
            Log.e(LOG_TAG, "Delegate not set, please call setDelegate() first.");
        }
        else {
            getSession().open();
        }
    }

    /**
     * Register for an email-based account.
     * @param email The email address of the account to register.
     * @param password The password of the account to register.
     */
    public void register(String email, String password) {
        // Registration needs an opened session with no logged-in user. It is an Email authenticate
        // call with method "signup" and no fpid.
        if (isUserLoggedIn()) {
            Log.e(LOG_TAG, "User has already logged in, try to logout first.");
        }
        else if (!getSession().isOpened()) {
            Log.e(LOG_TAG, "Session not open, please call openSession() first.");
        }
        else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "signup");
            params.put("email", email);
            params.put("password", password);
            getSession().authenticate(ObterexAccountType.Email, params);
        }
    }


    /**
     * Needs neither an opened session nor a login.
     */
    public void resetPassword(String email) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "reset_password");
        params.put("email", email);
        
        RequestHelper.request(params, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject rsp) {
                try {
                    // The value forwarded to the pending callback is the response's "fpid" field.
                    onResetPasswordPending(rsp.getString("fpid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onResetPasswordError(ObterexError.FailedToParseAccountResponse);
                }
            }
            @Override
            public void onError(ObterexError error) {
                onResetPasswordError(error);
            }
        });
    }

    
    /**
     * Runs jobs until poll returns null. Jobs queued while the loop runs, for example by a
     * delegate callback, are run in the same call.
     */
    public void runJobsInQueue() {
        for (;;) {
            JobQueue.Job job = jobQueue.poll();
            if (job == null) {
                break;
            }
            job.run();
        }
    }

    /**
     * Set the account delegate which will be notified when events occur like login success/error.
     * Ensure this method is called before any other account related APIs.
     * @param delegate an implementation of the ObterexAccount.Delegate.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Show user center of Obterex account.
     */
    public void showUserCenter() {
        // The user center is only shown to a logged-in user; otherwise the call only logs.
        if (!isUserLoggedIn()) {
            Log.e(LOG_TAG, "User is not logged in.");
        }
        else {
            WindowManager.getInstance().showUserCenter();
        }
    }

    /** Call Social plugin login() method and authenticate the result with the server. */
    public void socialReLogin() {
        // Uses the session's current account type as the social type to sign in again with, so the
        // session must already hold a social type. If the signed-in social id matches the stored
        // one, the account is authenticated again. Otherwise the new id, token and name are stored
        // on the session and the mismatch window is shown; its choices lead to
        // onAccountMismatchContinue or onAccountMismatchCancel.
        ObterexAccountType type = getSession().getAccountType();
        Bundle bundle = new Bundle();
        bundle.putString("social_type", type.getSocialType());
        ObterexSdk.callApi("Social.login", bundle, new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject rspJson) {
                try {
                    ObterexSession session = getSession();
                    String snsId = String.format("%s:%s", type.getSocialPlatform(),
                            rspJson.getString("uid"));
                    String accessToken = rspJson.getString("access_token");
                    String email = null;
                    String name = null;
                    if (rspJson.has("email")) {
                        email = rspJson.getString("email");
                    }
                    if (rspJson.has("name")) {
                        name = rspJson.getString("name");
                    }
                    if (snsId.equals(getSession().getSnsId())) { // If switch back to the same account.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("method", type.getApi());
                        params.put("platform_id", snsId);
                        params.put("access_token", accessToken);
                        if (email != null) {
                            params.put("platform_email", email);
                        }
                        if (name != null) {
                            params.put("platform_name", name);
                        }
                        session.authenticate(type, params);
                    }
                    else {
                        /* Show switch mismatch to ask user to choose continue or not. */
                        session.setSnsId(snsId);
                        session.setSnsAccessToken(accessToken);
                        session.setSnsName(name);
                        WindowManager.getInstance().showAccountMismatch();
                    }
                } catch(JSONException ex) {
                    ex.printStackTrace();
                    // A parse failure or Social error reports an opened session with no login to
                    // the delegate.
                    onOpenSession(false);
                }
            }
            @Override
            public void onError(ObterexError error) {
                onOpenSession(false);
            }});
    }

    /**
     * Finds the id to unbind from the session: the stored email for Email, or the stored sns id
     * for Social. A social type is accepted only if it equals the session's current type. Other
     * groups, such as Express, fail with UnknownAccountType, and every failure goes straight to
     * the delegate.
     */
    public void unbind(ObterexAccountType accountType) {
        String id = null;

        if (!isUserLoggedIn()) {
            Log.e(LOG_TAG, "User is not logged in.");
            delegate.onUnbindAccountError(ObterexError.UserNotLoggedIn);
            return;
        }

        if (accountType.getGroup().equals(ObterexAccountType.Group.Email)) { // Get email in session.
            if (ObterexSession.getInstance().getEmail()  == null) {
                Log.e(LOG_TAG, "Unbind with email called when email in session is null");
                delegate.onUnbindAccountError(ObterexError.EmailNotFound);
                return;
            }
            id = ObterexSession.getInstance().getEmail();
        }
        else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) { // Get id in session.
            if (!ObterexSession.getInstance().getAccountType().equals(accountType)
                    || ObterexSession.getInstance().getSnsId() == null) {
                Log.e(LOG_TAG, "Unbind with " + accountType + "called, when current accountType is " + 
                        ObterexSession.getInstance().getAccountType());
                delegate.onUnbindAccountError(ObterexError.BadPlatformType);
                return;
            }
            id = ObterexSession.getInstance().getSnsId();
        }
        else {
            Log.e(LOG_TAG, "Unbind dont support this accountType: " + accountType);
            delegate.onUnbindAccountError(ObterexError.UnknownAccountType);
            return;
        }

        // The overload checks the login state again and builds the request.
        unbind(accountType, id);
    }

        
    /** 
     * Unbind the Obterex account with the given type and ID.
     * For social types, the platform prefix is added to the id if it is missing.
     * For Email type, the email in the current session is used.
     * @param type The type of the bound account.
     * @param id The id of the bound account.
     */
    public void unbind(final ObterexAccountType type, String id) {
        // Each rejection here goes to the delegate immediately, with no window involved.
        if (!isUserLoggedIn()) {
            Log.e(LOG_TAG, "User is not logged in when trying to unbind");
            delegate.onUnbindAccountError(ObterexError.UserNotLoggedIn);
            return;
        }


        Map<String, String> params = new HashMap<String, String>();

        if (type.getGroup().equals(ObterexAccountType.Group.Social)) {
            // The id is sent unchanged only when its first ':' sits at index 2, after a
            // two-letter platform such as "fb:". Otherwise the social platform and ':' are put in
            // front. For example "ab:123" is kept as is, while "123" (index -1) and "abc:1"
            // (index 3) are both prefixed.
            params.put("platform_id", id.indexOf(":") == 2 ? id : type.getSocialPlatform()+":"+id);
        }
        else if (type.getGroup().equals(ObterexAccountType.Group.Email)) {
            // For Email the id argument is ignored and the session's email is sent instead.
            params.put("email", ObterexSession.getInstance().getEmail());
        }
        else {
            Log.e(LOG_TAG, "Unbind dont support this accountType: " + type);
            delegate.onUnbindAccountError(ObterexError.UnknownAccountType);
            return;
        }

        // The session key identifies the logged-in session to the server; the request itself is
        // sent by the session.
        params.put("method", "unbind");
        params.put("session_key", ObterexSession.getInstance().getSessionKey());
        ObterexSession.getInstance().unbind(type, params);
    }

    /**
     * Implement this callback to receive events when some account related events occur like open session, login, logout.
     *
     */
    public interface Delegate {
        /**
         * While the user center is open, the two bind callbacks arrive only when runJobsInQueue
         * runs. During a forced bind outside the user center they are replaced by onLoginSuccess.
         */
        void onBindAccountError(ObterexError error);
        void onBindAccountSuccess(ObterexSession session);
        void onCloseUserCenter();
        void onLoginError(ObterexError error);
        void onLoginSuccess(ObterexSession session);
        void onLogout();
        /**
         * For a logged-in session this is followed either by onLoginSuccess or, when binding is
         * forced, by the bind window and a later onLoginSuccess.
         */
        void onOpenSession(boolean isLoggedIn);
        void onResetPasswordError(ObterexError error);
        /**
         * Receives the response's fpid value from resetPassword.
         */
        void onResetPasswordPending(String email);
        void onUnbindAccountError(ObterexError error);
        void onUnbindAccountSuccess(ObterexSession session);
    }
}
