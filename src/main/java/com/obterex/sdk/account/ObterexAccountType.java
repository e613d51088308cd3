package com.obterex.sdk.account;

/**
 * Represents the account type of a session.
 *
 */
public enum ObterexAccountType {
  /**
   * Express account type.
   */
  Express(Group.Express),

  /**
   * Email account type.
   */
  Email(Group.Email),

  /**
   * Mobile account type.
   */
  Mobile(Group.Mobile),

  /**
   * account type to be Facebook.
   */
  Facebook(Group.Social, "fb"),

  /**
   * account type to be VK
   */
  VK(Group.Social, "vk"),

  /**
   * account type to be WeChat
   */
  WeChat(Group.Social, "wx"),

  /**
   * account type to be GooglePlus
   */
  GooglePlus(Group.Social, "gp");


  /**
   * Returns the ObterexAccountType enum with a given account type
   * string, or null if it is unknown.
   *
   * @param accountTypeString The string representation of the
   *                          account type.  It is case-insensitive.
   *                          For example, "express" is the same as
   *                          "Express".
   */
  public static ObterexAccountType fromString(String accountTypeString) {
    // Matching is case-insensitive and accepts both the full name and the short platform code,
    // e.g. "FB" and "facebook" both give Facebook; null or unknown input gives null.
    ObterexAccountType at = null;
    if (accountTypeString != null) {
      switch (accountTypeString.toLowerCase()) {
        case "express":
          at = Express;
          break;
        case "email":
          at = Email;
          break;
        case "mobile":
          at = Mobile;
          break;
        case "facebook":
        case "fb":
          at = ObterexAccountType.Facebook;
          break;
        case "vk":
          at = ObterexAccountType.VK;
          break;
        case "wechat":
        case "wx":
          at = ObterexAccountType.WeChat;
          break;
        case "googleplus":
        case "gp":
          at = ObterexAccountType.GooglePlus;
          break;
      }
    }

    return at;
  }

  private final String platform;
  private final Group group;

  /**
   * Non-social types all report the platform "fp".
   */
  private ObterexAccountType(Group accountGroup) {
    this.group = accountGroup;
    this.platform = "fp";
  }

  private ObterexAccountType(Group accountGroup, String platform) {
    this.group = accountGroup;
    this.platform = platform;
  }

  /**
   * Possible account groups.
   *
   */
  public enum Group {
    /**
     * This includes the Express account type.
     */
    Express("express_signin"),

    /**
     * This includes the Email account type.
     */
    Email("signin"),

    /**
     * This includes the Mobile account type.
     */
    Mobile("todo"),

    /**
     * This includes SNS account types, like Facebook, Google+,
     * etc.
     */
    Social("login_with_sns");

    private final String api;

    private Group(String api) {
      this.api = api;
    }
  }

  /**
   * Returns the backend API of the account group.
   */
  public String getApi() {
    return group.api;
  }

  /**
   * Returns the account group.
   */
  public Group getGroup() {
    return group;
  }

  /**
   * Returns the platform string, e.g. fp, fb, vk, wx, gp.
   */
  public String getSocialPlatform() {
    return this.platform;
  }

  /**
   * Returns the SNS type of the account type.  It is only
   * meaningful if its getGroup() method returns Social.
   */
  public String getSocialType() {
    // Gives the enum constant name, e.g. "GooglePlus", which is what the Social.* calls receive as
    // "social_type"; non-social types give null.
    return group.equals(Group.Social) ? this.name() : null;
  }
}
