/*
 * Keeps the one process-wide login session, restored from local storage when the class loads, and
 * moves it between Closed, Opened and Active states. open() must run first: it turns a Closed
 * session into Opened or Active by checking a cached session's expiry and, if enabled, asking the
 * server. authenticate() and unbind() refuse to run until then; they send requests through
 * RequestHelper and, on a good reply, rewrite fpid, session key and expiry, persist the session
 * and report through ObterexAccount's callbacks. deactive() and logout() wipe the stored session
 * and leave it Opened, while close() wipes it and leaves it Closed.
 */
package com.obterex.sdk.account;

import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Fun+ session.
 *
 */
public class ObterexSession implements Serializable {
  private static final String LOG_TAG = ObterexSession.class.getSimpleName();

  private static final String KEY_SESSION = "session";
  private static final String KEY_FIRST_LOGIN_MILLIS = "first_login_millis";

  /**
   * The only instance this code creates or restores; the request listeners write through both
   * instance and ObterexSession.this, which refer to this same object.
   */
  private static ObterexSession instance;

  static {
    // A restored session keeps its fields but is marked isFromCache and forced to Closed, so
    // open() must run before it counts as logged in, and open() decides whether the cached
    // credentials are still usable.
    instance = (ObterexSession)LocalStorageUtils.readObject(KEY_SESSION);

    if (instance == null) {
      instance = new ObterexSession();
    } else {
      instance.isFromCache = true;
      instance.state = State.Closed;
    }
  }

  public static ObterexSession getInstance() {
    return instance;
  }

  /**
   * Closed means open() has not run or close() was called, Opened means open() ran without a
   * usable login, and Active means a session key is held; isOpened() is true for both Opened and
   * Active.
   */
  private enum State {
    Closed,
    Opened,
    Active,
  }

  private ObterexAccountType accountType;
  private String email;
  /**
   * Seconds since the epoch, set as current millis divided by 1000 plus the server's expiry in
   * seconds; for example 1,000,000 ms now and an expiry of 3600 gives 4600.
   */
  private long expireOn;
  private String fpid;
  /**
   * Set only by the static initializer and reset by clear(); open() reuses cached credentials only
   * while it is true.
   */
  private boolean isFromCache = false;
  private String sessionKey;
  private State state = State.Closed;

  private String snsPlatform;
  private String snsId;
  private String snsName;
  private String snsAccessToken;

  // Raw timestamp in milli seconds when first logging in.
  private long firstLoginMillis;

  private ObterexSession() {
  }

  /**
   * A stored value of 0, the default when nothing is stored, means no first login yet, so only
   * then is the current time stamped. It lives under its own key, which clear() does not wipe, so
   * it survives logout.
   */
  private void saveFirstLoginIfNeeded() {
    if (isActive()) {
      firstLoginMillis = LocalStorageUtils.retrieveLong(KEY_FIRST_LOGIN_MILLIS, 0);
      if (firstLoginMillis == 0) {
        Log.i(LOG_TAG, "This is the first time the user logs in");
        firstLoginMillis = System.currentTimeMillis();
        LocalStorageUtils.save(KEY_FIRST_LOGIN_MILLIS, firstLoginMillis);
      }
    }
  }

  /**
   * Tries to authenticate with given parameters and account type.
   * On success, also saves the session and calls either
   * onLoginSuccess() or onBindAccountSuccess().  Otherwise,
   * calls either onLoginError() or onBindAccountError() to
   * return the error.  Should always be called with a
   * ObterexAccountType that corresponds to the given parameters.
   */
  public void authenticate(final ObterexAccountType accountType, Map<String, String> parameters) {
    // Without an opened session the request is never sent and the error goes to the login
    // callback.
    if (!isOpened()) {
      Log.e(LOG_TAG, "In authenticate(): session not opened.");
      ObterexAccount.getInstance().onLoginError(ObterexError.UserNotLoggedIn);
    } else {
      // Captured before the request because the reply handlers use them: an already active session
      // means this call binds another account to the current user, so results go to the bind
      // callbacks instead of the login ones.
      final boolean oldStateIsActive = isActive();
      final String oldFpid = fpid;

      RequestHelper.request(
          parameters,
          new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
              try {
                // Use the fpid to decide if binding to the active account succeeded.

                if (oldStateIsActive && data.has("fpid") && !oldFpid.equals(data.getString("fpid"))) {
                  // A different fpid means the account is already bound to another user.

                  // Logs out of the social account.
                  if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                    Bundle args = new Bundle();
                    args.putString("social_type", accountType.getSocialType());
                    ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, args);
                  }

                  // The platform_id sent with the request is attached to the error so the caller
                  // can tell which account was already taken.
                  String extra = null;
                  if (parameters.containsKey("platform_id")) {
                    extra = parameters.get("platform_id");
                  }

                  ObterexError error;
                  // Only Facebook, VK and GooglePlus get their own error; WeChat, Email, Express
                  // and Mobile fall to AccountBoundToOther.
                  switch (accountType) {
                    case Facebook:
                      error = ObterexError.FacebookAccountBoundToOther;
                      break;
                    case VK:
                      error = ObterexError.VkAccountBoundToOther;
                      break;
                    case GooglePlus:
                      error = ObterexError.GooglePlusAccountBoundToOther;
                      break;
                    default:
                      error = ObterexError.AccountBoundToOther;
                  }
                  error.setExtra(extra);

                  ObterexAccount.getInstance().onBindAccountError(error);

                } else {

                  // clear() wipes the stored copy and every account field but leaves state and
                  // firstLoginMillis, so after this only what the request and reply supply is
                  // kept.
                  ObterexSession.this.clear();
                  instance.accountType = accountType;

                  if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                    ObterexSession.this.snsPlatform = accountType.name();
                    ObterexSession.this.snsId = parameters.get("platform_id");
                    ObterexSession.this.snsName = parameters.get("platform_name");
                    ObterexSession.this.snsAccessToken = parameters.get("access_token");
                  } else if (accountType.getGroup().equals(ObterexAccountType.Group.Email)) {
                    ObterexSession.this.email = parameters.get("email");
                  } else if (accountType.getGroup().equals(ObterexAccountType.Group.Express)) {
                    // An express login whose reply carries a non-null email is recorded as an
                    // Email account.
                    if (data.has("email") && !data.isNull("email")) {
                      instance.accountType = ObterexAccountType.Email;
                      ObterexSession.this.email = data.getString("email");
                    }
                  }

                  // A missing key makes getString or getLong throw JSONException, which the catch
                  // below reports as FailedToParseAccountResponse.
                  instance.fpid = data.getString("fpid");
                  instance.sessionKey = data.getString("session_key");
                  instance.expireOn = System.currentTimeMillis() / 1000 + data.getLong("session_expire_in");
                  instance.state = State.Active;

                  // save() writes only active sessions, so state must be set Active before this
                  // call; it also stamps the first login time.
                  ObterexSession.this.save();

                  if (!oldStateIsActive) {
                    ObterexAccount.getInstance().onLoginSuccess(instance);
                  } else {
                    ObterexAccount.getInstance().onBindAccountSuccess(instance);
                  }
                }
              } catch (JSONException e) {
                e.printStackTrace();
                if (!oldStateIsActive) {
                  ObterexAccount.getInstance().onLoginError(ObterexError.FailedToParseAccountResponse);
                } else {
                  ObterexAccount.getInstance().onBindAccountError(ObterexError.FailedToParseAccountResponse);
                }
              }
            }

            @Override
            public void onError(ObterexError error) {
              // Request failures follow the same login-or-bind split as successes, using the state
              // captured before the request.
              if (!oldStateIsActive) {
                ObterexAccount.getInstance().onLoginError(error);
              } else {
                ObterexAccount.getInstance().onBindAccountError(error);
              }
            }
          });
    }
  }

  /**
   * Callers set state themselves, since this leaves state and firstLoginMillis untouched.
   */
  protected void clear() {
    LocalStorageUtils.wipe(KEY_SESSION);
    fpid = null;
    sessionKey = null;
    expireOn = 0;
    email = null;
    accountType = null;
    snsPlatform = null;
    snsId = null;
    snsName = null;
    snsAccessToken = null;

    isFromCache = false;
  }

  /**
   * Closes the current session and clears related cache on device.
   */
  public void close() {
    state = State.Closed;
    clear();
  }

  /**
   * Deactivates the current session, logging out of the social
   * account if any, and clears the cached session.  The session
   * stays opened.
   */
  public void deactive() {
    // The social logout runs before clear(), because clear() nulls accountType and the social type
    // would be lost.
    if (accountType != null && accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
      Bundle args = new Bundle();
      args.putString("social_type", accountType.getSocialType());
      ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, args);
    }

    state = State.Opened;
    clear();
  }

  public ObterexAccountType getAccountType() {
    return accountType;
  }

  public String getEmail() {
    return email;
  }

  public long getFirstLoginMillis() {
    return firstLoginMillis;
  }

  public String getFpid() {
    return fpid;
  }

  public String getSessionKey() {
    return sessionKey;
  }

  public String getSnsAccessToken() {
    return snsAccessToken;
  }

  public String getSnsId() {
    return snsId;
  }

  public String getSnsName() {
    return snsName;
  }

  public String getSnsPlatform() {
    return snsPlatform;
  }

  public boolean isActive() {
    return state.equals(State.Active);
  }

  /**
   * Checks if this is the user's first login, i.e. the session is
   * active and no first login time has been saved yet.
   */
  public boolean isFirstLogin() {
    // Returns true only while active with no stored stamp; save() stores the stamp, so after the
    // first save this returns false. It also reloads the firstLoginMillis field.
    if (isActive()) {
      firstLoginMillis = LocalStorageUtils.retrieveLong(KEY_FIRST_LOGIN_MILLIS, 0);
      if (firstLoginMillis == 0) {
        return true;
      }
    }
    return false;
  }

  public boolean isOpened() {
    return !state.equals(State.Closed);
  }

  /**
   * Logs out of this session.
   */
  public void logout() {
    deactive();
    ObterexAccount.getInstance().onLogout();
  }

  /**
   * Opens this session.  A cached, unexpired session becomes active;
   * if isEnableCheckSession() on ObterexAccount is true, the session
   * is first verified with the server.  Otherwise the session is
   * only opened.  The result is reported through onOpenSession().
   */
  public void open() {
    // An already opened session sends no request and just reports whether it is active.
    if (isOpened()) {
      ObterexAccount.getInstance().onOpenSession(isActive());

    } else if (isFromCache && fpid != null && sessionKey != null && expireOn > 0) {

      // expireOn is in seconds, so it is scaled to milliseconds; for example expireOn 4600 becomes
      // 4,600,000 ms, then compared with the current time.
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(expireOn * 1000);
      if (c.after(Calendar.getInstance())) {

        if (ObterexAccount.getInstance().isEnableCheckSession()) {
          Map<String, String> params = new HashMap<>();
          params.put("method", "check_session");
          params.put("session_key", sessionKey);

          // The true argument sends this check to the server endpoint instead of the client one.
          RequestHelper.request(
              params,
              true,
              new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject data) {
                  try {
                    // A missing or different fpid means the cached session no longer belongs to
                    // this user, so the cache is wiped and the session is only opened.
                    if (!data.has("fpid") || !ObterexSession.this.fpid.equals(data.getString("fpid"))) {
                      state = State.Opened;
                      clear();
                      ObterexAccount.getInstance().onOpenSession(false);
                    } else {
                      // The reply's expire_in key, not session_expire_in as in login replies,
                      // extends the expiry from now.
                      expireOn = System.currentTimeMillis() / 1000 + data.getLong("expire_in");
                      if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                        Bundle args = new Bundle();
                        args.putString("social_type", accountType.getSocialType());
                        // The social module is asked whether its own login is still valid; its
                        // Boolean result is unboxed by the if.
                        Boolean isUserLoggedIn = (Boolean)ObterexSdk.callApi("Social.isUserLoggedIn", new Class[]{Bundle.class}, args);
                        if (isUserLoggedIn) {
                          state = State.Active;
                          ObterexAccount.getInstance().onOpenSession(true);
                        } else {
                          // The cached data is not cleared here, and needSocialReLogin() is called
                          // instead of onOpenSession().
                          if (ObterexAccount.getInstance().isEnableSwitchToBoundAccount()) {
                            state = State.Opened;
                            ObterexAccount.getInstance().needSocialReLogin();
                          } else {
                            Log.e(LOG_TAG, "Social session expired");
                            state = State.Opened;
                            ObterexAccount.getInstance().onOpenSession(false);
                          }
                        }
                      } else {
                        state = State.Active;
                        ObterexAccount.getInstance().onOpenSession(true);
                      }
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                    state = State.Opened;
                    clear();
                    ObterexAccount.getInstance().onOpenSession(false);
                  }
                }

                @Override
                public void onError(ObterexError error) {
                  // A failed check leaves the cache in place, unlike an fpid mismatch or
                  // unparsable reply, which clear it.
                  state = State.Opened;
                  ObterexAccount.getInstance().onOpenSession(false);
                }
              });
        } else {
          // With checking disabled an unexpired cached session is trusted as it is.
          state = State.Active;
          ObterexAccount.getInstance().onOpenSession(true);
        }
      } else {
        // An expired cache makes the session Opened without clearing it.
        state = State.Opened;
        ObterexAccount.getInstance().onOpenSession(false);
      }
    } else {
      // Reached for a fresh session or one missing cached fpid, key or expiry.
      state = State.Opened;
      ObterexAccount.getInstance().onOpenSession(false);
    }
  }

  /**
   * The whole object, state included, is written through Java serialization and read back by the
   * static initializer.
   */
  protected void save() {
    if (isActive()) {
      saveFirstLoginIfNeeded();
      LocalStorageUtils.writeObject(KEY_SESSION, this);
    }
  }

  /**
   * Only sets the state; nothing is persisted until save() is called.
   */
  protected void activate() {
    state = State.Active;
  }

  protected void setAccountType(ObterexAccountType accountType) {
    this.accountType = accountType;
  }

  public void setSnsAccessToken(String snsAccessToken) {
    this.snsAccessToken = snsAccessToken;
  }

  public void setSnsId(String snsId) {
    this.snsId = snsId;
  }

  public void setSnsName(String snsName) {
    this.snsName = snsName;
  }

  public void setSnsPlatform(String snsPlatform) {
    this.snsPlatform = snsPlatform;
  }

  /**
   * Leaves out snsAccessToken and state; org.json's put with a null value stores no entry, so null
   * fields are absent from the output.
   */
  public String toJsonString() {
    JSONObject json = new JSONObject();
    String output = null;

    try {
      json.put("fpid", fpid);
      json.put("session_key", sessionKey);
      json.put("email", email);
      json.put("expire_on", expireOn);
      json.put("account_type", accountType.name());
      json.put("sns_platform", snsPlatform);
      json.put("sns_id", snsId);
      json.put("sns_name", snsName);

      output = json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return output;
  }

  @Override
  public String toString() {
    return String.format(
        "{fpid=%s, session_key=%s, expires=%d}",
        fpid, sessionKey, expireOn);
  }

  /**
   * Tries to unbind the account type of this session.  Should
   * always be called with a ObterexAccountType that corresponds
   * to the given parameters.  On success, also saves the session
   * and calls onUnbindAccountSuccess().  Otherwise, calls
   * onUnbindAccountError() to return the error.
   */
  public void unbind(final ObterexAccountType unbindAccountType, Map<String, String> parameters) {
    if (!isOpened()) {
      Log.e(LOG_TAG, "In authenticate(): session not opened.");
      ObterexAccount.getInstance().onUnbindAccountError(ObterexError.UserNotLoggedIn);
    } else {
      RequestHelper.request(
          parameters,
          new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
              try {
                // Removing an email downgrades the type to Express only when the current type is
                // Email; a social account type is left as it is.
                if (unbindAccountType.getGroup().equals(ObterexAccountType.Group.Email)) {

                  if (instance.getAccountType().getGroup().equals(ObterexAccountType.Group.Email)) {
                    instance.setAccountType(ObterexAccountType.Express);
                  }

                  instance.email = null;

                } else if (unbindAccountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                  // After logging out of the social platform, the type falls back to Email if an
                  // email is still held, otherwise Express.
                  Bundle args = new Bundle();
                  args.putString("social_type", unbindAccountType.getSocialType());
                  ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, args);

                  instance.snsAccessToken = null;
                  instance.snsId = null;
                  instance.snsName = null;
                  instance.snsPlatform = null;

                  if (instance.getEmail() != null) {
                    instance.setAccountType(ObterexAccountType.Email);
                  } else {
                    instance.setAccountType(ObterexAccountType.Express);
                  }
                }

                // Unbinding returns fresh credentials, so fpid, key and expiry are replaced just
                // as on login.
                instance.fpid = data.getString("fpid");
                instance.sessionKey = data.getString("session_key");
                instance.expireOn = System.currentTimeMillis() / 1000 + data.getLong("session_expire_in");
                instance.state = State.Active;

                ObterexSession.this.save();

                ObterexAccount.getInstance().onUnbindAccountSuccess(instance);

              } catch (JSONException e) {
                e.printStackTrace();
                ObterexAccount.getInstance().onUnbindAccountError(ObterexError.FailedToParseAccountResponse);
              }
            }

            @Override
            public void onError(ObterexError error) {
              ObterexAccount.getInstance().onUnbindAccountError(error);
            }
          });
    }
  }
}
