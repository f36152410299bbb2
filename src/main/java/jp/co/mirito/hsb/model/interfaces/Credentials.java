/*
 * Declares the credential store that view models receive, with string-based read, store, encrypt
 * and hash operations plus boolean settings. No implementation is here, so behaviour on null or
 * missing values belongs to the implementing class.
 */
package jp.co.mirito.hsb.model.interfaces;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * Contract for storing, reading and encrypting credentials and related
 * settings.
 */
public interface Credentials {

  String buildDevAuthToken();

  String checkSumForHSBId(String strUTF8);

  String decrypt(String encStr);

  String encrypt(String clrStr);

  String formatHSBIdForHuman(String strUTF8);

  String generateNewHSBId();

  String[] generateNewHSBIdPair();

  /**
   * When true, StartupViewModel.decideNavigation goes to the main screen even if the stored PIN is
   * shorter than the policy minimum.
   */
  boolean getForceCloseWizard();

  boolean getIsFingerprintEnabled();

  boolean getIsPINNumberOnly();

  boolean getIsSavedFormData();

  /**
   * StartupViewModel compares this against the policy's forced PIN length; a smaller value sends
   * the user to the passcode step.
   */
  int getPinLength();

  String getSecretKey();

  boolean hasUserPin();

  void initEncKey(String keyName);

  void initEncKeyWithHSBID();

  boolean matchesCurrentPin(String pin);

  JSONObject parseAuthSeedContainer(String seedContainer);

  JSONObject parseJWT(String strUTF8);

  String performFirstRun();

  /**
   * StartupViewModel treats a null or empty result as not registered and shows the startup state.
   */
  String readAuthSeed();

  String readEncValue(String encValueKey);

  String readFormData(String pattern);

  String readHSBId();

  String readHSBIdCheckSum();

  String readPIN();

  /**
   * The startup tracking methods replace a null result with "Blank" before sending analytics.
   */
  String readSSODomain();

  Map<String, String> readSSOUsernameAndPassword();

  String readSafe(String value);

  String readUserAgent();

  String readUserAgentString(Context context);

  boolean removeAllFormData();

  boolean removeAllLoginData();

  void resetPasswordAutofill();

  /**
   * StartupViewModel calls this with true just before posting its passcode signal.
   */
  void setIgnorePinForNow(boolean ignoreIt);

  String sha256HexDigest(String inStr);

  boolean storeAuthSeed(String authSeed);

  void storeEncValue(String value, String key);

  boolean storeFormDataUsernameAndPassword(String userName, String passWord, String path);

  boolean storeHSBIdCheckSum(String strUTF8);

  boolean storePIN(String pin);

  boolean storeSSODomain(String strUTF8);

  boolean storeSSOUsernameAndPassword(String userName, String passWord);

  void storeSafe(String value, String key);

  boolean storeUserAgent(String s);

  void upgradeToEncrypted(String secret);
}
