/*
 * Keeps per-install credentials in the shared PreferencesManager: a generated identifier with its
 * salted checksum, PIN, SSO domain and login, per-URL form data, an auth seed and a user-agent
 * choice. Values go into one of three stores: plain strings, the preferences' own encrypted
 * strings (storeSafe/readSafe), or plain strings holding AES ciphertext made here
 * (encrypt/decrypt). initEncKey, usually reached through initEncKeyWithHSBID, must run before the
 * AES path works, and performFirstRun does this. performFirstRun either creates and stores a fresh
 * identifier and checksum, or reloads the stored identifier and checks it. Auth seeds arrive as a
 * JSON container or a bare JWT and are normalised by parseAuthSeedContainer.
 */
package unnamed;

import timber.log.Timber;
import kotlin.text.Regex;
import android.content.Context;
import android.util.Base64;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jp.co.mirito.hsb.model.interfaces.Credentials;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

    public final class SecureCredentials implements Credentials {
        public static final int $stable = 8;
        /**
         * Length of generated identifiers, 15 characters (0x0F).
         */
        private static final int HDE_HSB_ID_LEN = 0x0000000F;
        /**
         * Alphabet for generated identifiers: 31 characters, without the letters I, O and Q or the
         * digits 0 and 9.
         */
        private static final String HDE_HSB_ID_CHAR_TBL = "ABCDEFGHJKLMNPRSTUVWXYZ12345678";
        /**
         * Salt placed before the identifier when checkSumForHSBId hashes it, so a checksum cannot
         * be rebuilt from the identifier alone.
         */
        private static final String HDE_HSB_HASHSALT = "HASH_SALT_PLACEHOLDER";
        /**
         * Salt appended to every key string passed to initEncKey before it is hashed into AES key
         * bytes.
         */
        private static final String HDE_HSB_SALT = "ENC_SALT_PLACEHOLDER";
        /**
         * Tag taken from the Credentials interface, so log lines carry the interface's simple name
         * rather than this class's.
         */
        private static final String TAG = Credentials.class.getSimpleName();
        /**
         * Only in memory and set only by setIgnorePinForNow. It is reported back by
         * getForceCloseWizard and resets to false with each new instance.
         */
        private boolean ignorePinForNow;

        private final Context context;
        /**
         * Left null if PreferencesManager yields no instance. Every method that reads or writes
         * preferences through this field depends on it being set.
         */
        private PreferencesManager preferences;
        /**
         * Holds the salted key string last used by initEncKey, not the derived bytes, so a repeat
         * call with the same input can skip rebuilding the ciphers.
         */
        private String secretKey;
        /**
         * Both cipher fields stay null until initEncKey succeeds. Until then encrypt and decrypt
         * fall back to empty results instead of throwing.
         */
        private Cipher encryptCipher;
        private Cipher decryptCipher;
        private final AnalyticsTracker analytics;

        public SecureCredentials(@NonNull Context context, @NonNull AnalyticsTracker analytics) {
            this.context = context;
            this.analytics = analytics;
            // The singleton must be initialised with a context before getInstance can return it.
            PreferencesManager.Companion.initializeInstance(context);
            PreferencesManager preferences = PreferencesManager.Companion.getInstance();
            if (preferences != null) {
                this.preferences = preferences;
            }
            secretKey = null;
            encryptCipher = null;
            decryptCipher = null;
        }

        /**
         * Tries the input as a JSON object first. If that fails, the input is read as a JWT and a
         * container is built from its payload. Example: a payload {"v":"03","domain":"d1"} yields
         * {"p":"jwt","v":"03","d":"d1","b":""}. Returns null when the input is neither, or when
         * the payload lacks "v" or "domain", because getString throws.
         */
        private
        @Nullable
        JSONObject parseContainer(@NonNull String authSeedContainer) {
            JSONObject container;

            try {
                container = new JSONObject(authSeedContainer);

            } catch (JSONException e) {
                container = null;
            }
            if (container == null) {
                try {
                    JSONObject jwtObject = parseJWT(authSeedContainer);
                    if (jwtObject == null) {
                        return null;
                    }
                    container = new JSONObject();
                    container.put("p", "jwt");
                    container.put("v", jwtObject.getString("v"));
                    container.put("d", jwtObject.getString("domain"));
                    container.put("b", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return container;
        }

        /**
         * Yields {"version","domain","jwt"} only when protocol is "jwt" and version is "03", and
         * otherwise logs and returns null. The "jwt" field holds the whole original input, which
         * may be a JSON container text rather than a token.
         */
        private
        @Nullable
        JSONObject buildJwtAuthSeed(
                @NonNull String authSeedContainer,
                @NonNull JSONObject container,
                @Nullable String protocol,
                @Nullable String version,
                @Nullable String append
        ) {
            JSONObject authSeed = null;
            if (protocol == null || !protocol.equals("jwt")) {
                Timber.tag(TAG).w("Unknown protocol in parseAuthSeed: " + protocol);
            } else {
                if (version == null || !version.equals("03")) {
                    Timber.tag(TAG).w("Unknown version in parseAuthSeed: " + version);
                } else {
                    try {
                        JSONObject jwtSeed = new JSONObject();
                        jwtSeed.put("version", version);
                        // A container without "d" throws here, and the method then returns null.
                        jwtSeed.put("domain", container.getString("d"));
                        jwtSeed.put("jwt", authSeedContainer);
                        authSeed = jwtSeed;
                    } catch (JSONException e) {
                        Timber.tag(TAG).i("jwt-03 invalid key in parseAuthSeed");
                    }
                }
            }

            return authSeed;
        }

        /**
         * Counterpart of putEncryptedValue: reads a plain preference that holds Base64 AES
         * ciphertext and decrypts it with this instance's key. Returns null only when the
         * preference is absent.
         */
        private
        @Nullable
        String readDecryptedValue(String name) {
            String value = preferences.getString(name);
            if (value == null) {
                return null;
            }

            return decrypt(value);
        }

        /**
         * Clears both the plain and the encrypted entry, so a key is removed whichever store wrote
         * it.
         */
        private void removePreference(String name) {
            preferences.remove(name);
            preferences.removeEncrypted(name);
        }

        /**
         * Encrypts with this class's AES cipher and stores the Base64 text as a plain preference.
         * Without an initialised key the stored value is "".
         */
        private void putEncryptedValue(String name, String value) {
            String cipher = encrypt(value);
            preferences.putString(name, cipher);
        }

        /**
         * Token format is id::seconds::signature, where the signature is the hex SHA-256 of id,
         * seconds and stored auth seed joined directly. Example: id "ABC", time 100 s, seed "S"
         * signs "ABC100S" and returns "ABC::100::" followed by 64 hex characters. A missing id or
         * seed is formatted as the text "null".
         */
        @NonNull
        @Override
        public String buildDevAuthToken() {
            Object[] formatArgs = new Object[1];
            // Whole seconds since the epoch; integer division drops the milliseconds.
            long now = System.currentTimeMillis() / 1000L;
            formatArgs[0] = Long.valueOf(now);
            String timestamp = String.format("%d", formatArgs);
            String hsbId = readHSBId();
            Object[] parts = new Object[3];
            parts[0] = hsbId;
            parts[1] = timestamp;
            parts[2] = readAuthSeed();
            String sig_part = String.format("%s%s%s", parts);
            String signature = sha256HexDigest(sig_part);
            parts = new Object[3];
            parts[0] = hsbId;
            parts[1] = timestamp;
            parts[2] = signature;
            return String.format("%s::%s::%s", parts);
        }

        /**
         * Hex SHA-256 of the salt followed by the id. A null id is formatted as "null", so it
         * still produces a digest rather than null.
         */
        @Nullable
        @Override
        public String checkSumForHSBId(@Nullable String hsbId) {
            Object[] args = new Object[2];
            args[0] = HDE_HSB_HASHSALT;
            args[1] = hsbId;
            String s = String.format("%s%s", args);
            return sha256HexDigest(s);
        }

        /**
         * Decodes Base64 without line wrapping, then runs AES. Returns "" when no key has been
         * initialised. Padding or block-size failures, such as ciphertext made under another key,
         * surface as CredentialsException.
         */
        @NonNull
        @Override
        public String decrypt(String cipher) {
            String decrypted;
            byte[] raw = Base64.decode(cipher, Base64.NO_WRAP);

            try {
                decrypted = "";
                Cipher reader = decryptCipher;
                if (reader != null) {
                    // doFinal leaves the cipher ready for the next call, so the shared
                    // decryptCipher can be reused across calls.
                    byte[] data = reader.doFinal(raw);
                    decrypted = new String(data, Charset.forName("UTF-8"));
                }
            } catch (IllegalBlockSizeException e) {
                Timber.tag(TAG).e("Exception in decrypt");
                throw new CredentialsException(e);

            } catch (BadPaddingException e) {
                Timber.tag(TAG).e("Exception in decrypt");
                throw new CredentialsException(e);
            }

            return decrypted;
        }

        @NonNull
        @Override
        public String encrypt(String value) {
            byte[] data;

            try {
                byte[] raw;
                if (value != null) {
                    Charset CHARSET = Charset.forName("UTF-8");
                    raw = value.getBytes(CHARSET);
                } else {
                    raw = null;
                }

                Cipher cipher = encryptCipher;
                // A null value has nothing to encrypt and is stored as the empty string.
                if (cipher != null && raw != null) {
                    data = cipher.doFinal(raw);

                } else {
                    data = null;
                }

                if (data == null) {
                    data = new byte[0];
                }

            } catch (IllegalBlockSizeException e) {
                Timber.tag(TAG).e("Exception in encrypt");
                throw new CredentialsException(e);

            } catch (BadPaddingException e) {
                Timber.tag(TAG).e("Exception in encrypt");
                throw new CredentialsException(e);
            }

            return Base64.encodeToString(data, Base64.NO_WRAP);
        }

        @Override
        public boolean getForceCloseWizard() {
            return ignorePinForNow;
        }

        @Override
        public boolean getIsFingerprintEnabled() {
            // Only the presence of the "enable_fingerprint" preference counts; its stored text is
            // not examined.
            return PreferencesManager.Companion.getInstance() != null && PreferencesManager.Companion.getInstance().getString("enable_fingerprint") != null;
        }

        @Override
        public boolean getIsPINNumberOnly() {
            // The PIN must be one or more ASCII digits. An empty or missing PIN gives false.
            String aux_pin = readSafe("HDE_HSB_PIN");
            boolean numbersOnly;
            if (aux_pin != null) {
                Regex paramMatch = new Regex("^[0-9]+$");
                numbersOnly = paramMatch.matches(aux_pin);
            } else {
                numbersOnly = false;
            }

            return numbersOnly;
        }

        @Override
        public boolean getIsSavedFormData() {
            return readSafe("HDE_HSB_FORMDATA") != null;
        }

        @Override
        public int getPinLength() {
            // Reads the decimal length that storePIN writes in plain storage beside the encrypted
            // PIN. When it is absent the result is 0.
            String stringLength = preferences.getString("HDE_HSB_PIN_LENGTH");
            return Integer.valueOf(stringLength != null ? stringLength : "0");
        }

        @Nullable
        @Override
        public String getSecretKey() {
            return this.secretKey;
        }

        @Override
        public boolean hasUserPin() {
            // A stored empty string counts as no PIN, the same as absence.
            String pin = readSafe("HDE_HSB_PIN");
            return pin != null && pin.length() != 0;
        }

        @Override
        public void initEncKey(@NonNull String encKey) {
            // The salt is appended before comparing with secretKey, because secretKey stores the
            // salted form.
            encKey = encKey + SecureCredentials.HDE_HSB_SALT;
            if (this.secretKey == null || !Objects.equals(encKey, this.secretKey)) {
                try {
                    MessageDigest instance = MessageDigest.getInstance("SHA-256");
                    instance.reset();
                    // SHA-256 gives 32 bytes; only the first 16 are copied below, which makes a
                    // 128-bit AES key.
                    byte[] encoded = instance.digest(encKey.getBytes(Charset.forName("UTF-8")));
                    byte[] raw = new byte[16];
                    System.arraycopy(encoded, 0, raw, 0, raw.length);
                    SecretKeySpec secret = new SecretKeySpec(raw, "AES");
                    this.encryptCipher = Cipher.getInstance("AES");
                    this.decryptCipher = Cipher.getInstance("AES");
                    Cipher reader = this.encryptCipher;
                    if (reader != null) {
                        reader.init(Cipher.ENCRYPT_MODE, secret);
                    }
                    reader = this.decryptCipher;
                    if (reader != null) {
                        reader.init(Cipher.DECRYPT_MODE, secret);
                    }
                    // secretKey is recorded only after both ciphers are initialised. A failing
                    // call leaves it unchanged and rethrows as CredentialsException.
                    this.secretKey = encKey;

                } catch (NoSuchAlgorithmException e) {
                    Timber.tag(TAG).e("NoSuchAlgorithmException in initEncKey");
                    throw new CredentialsException(e);

                } catch (NoSuchPaddingException e) {
                    Timber.tag(TAG).e("NoSuchPaddingException in initEncKey");
                    throw new CredentialsException(e);

                } catch (InvalidKeyException e) {
                    Timber.tag(TAG).e("InvalidKeyException in initEncKey");
                    throw new CredentialsException(e);
                }
            }
        }

        /**
         * Uses the plain stored identifier as key material. With no stored identifier nothing
         * happens and any earlier ciphers stay in place.
         */
        @Override
        public void initEncKeyWithHSBID() {
            String hsbId = readHSBId();
            if (hsbId != null) {
                initEncKey(hsbId);
            }
        }

        @Override
        public boolean matchesCurrentPin(@NonNull String testPin) {
            // Exact, case-sensitive comparison; false when no PIN is stored.
            String pin = readSafe("HDE_HSB_PIN");
            return pin != null && pin.equals(testPin);
        }

        /**
         * Accepts either form that parseContainer understands and requires string values for "p",
         * "v" and "b". Example: {"p":"jwt","v":"03","d":"x","b":""} yields
         * {"version":"03","domain":"x","jwt":<that same JSON text>}. The JWT path always supplies
         * all three keys.
         */
        @Nullable
        @Override
        public JSONObject parseAuthSeedContainer(@NonNull String authSeedContainer) {
            JSONObject container = parseContainer(authSeedContainer);
            if (container == null) {
                Timber.tag(TAG).w("Problem in parsing authSeedContainer");
                return null;
            }

            String protocol;
            String version;
            String append;

            try {
                protocol = container.getString("p");
                version = container.getString("v");
                append = container.getString("b");
            } catch (JSONException e) {
                Timber.tag(TAG).e("Key \'p\', \'v\', \'b\' are not all found in authSeedContainer");
                return null;
            }

            return buildJwtAuthSeed(authSeedContainer, container, protocol, version, append);
        }

        @Nullable
        @Override
        public JSONObject parseJWT(@NonNull String jwtString) {
            // Splits on literal dots into at most three parts; any further dots stay inside the
            // third part. Input with fewer than two dots gives fewer than three parts and returns
            // null.
            Regex paramMatch = new Regex("\\.");
            String[] jwtArray = paramMatch.split(jwtString, 3).toArray(new String[0]);
            if (jwtArray.length == 3) {
                try {
                    // Only the middle segment, the payload, is decoded, using the URL-safe Base64
                    // alphabet; the header and signature are not examined here.
                    byte[] bytes = Base64.decode(jwtArray[1], Base64.URL_SAFE);
                    String json = new String(bytes, kotlin.text.Charsets.UTF_8);
                    return new JSONObject(json);
                } catch (IllegalArgumentException e) {
                    Throwable cause = e.getCause();
                    String trace = android.util.Log.getStackTraceString(e);
                    String msg = e.getLocalizedMessage();
                    String error = "Bad Base-64 in JWT jwtString cause: " + cause + " trace: " + trace + " msg: " + msg;
                    Timber.tag(TAG).w(error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Nullable
        @Override
        public String performFirstRun() {
            String hsbId;
            // An absent "is1stRun" marks a first run. Old checksum, identifier and auth seed are
            // cleared before a new pair is generated.
            if (preferences.getString("is1stRun") == null) {
                Timber.tag(TAG).i("This is a first run");
                removePreference("HDE_HSB_CHECKSUM");
                preferences.remove("HDE_HSB_ID");
                removePreference("HDE_HSB_AUTHSEED");
                String[] newPair = generateNewHSBIdPair();
                hsbId = newPair[0];
                if (hsbId == null) {
                    hsbId = "";
                }

                String checkSum = newPair[1];

                Timber.tag(TAG).i("Generate new pair id = " + hsbId + ", checksum = " + checkSum);

                // The identifier must be stored before initEncKeyWithHSBID runs, because that
                // method reads it back from preferences to derive the key.
                preferences.putString("HDE_HSB_ID", hsbId);

                initEncKeyWithHSBID();
                storeSafe("HDE_HSB_CHECKSUM", checkSum);
                // Written last, so the run is marked done only after identifier, key and checksum
                // are in place.
                preferences.putString("is1stRun", "NO");

            } else {
                // On later runs the key is re-derived from the stored identifier, and the stored
                // checksum is compared with a fresh one.
                initEncKeyWithHSBID();
                hsbId = readHSBId();
                String checksum = readHSBIdCheckSum();

                Timber.tag(TAG).i("Not 1st run. hsbId = " + formatHSBIdForHuman(hsbId));

                String computedChecksum = checkSumForHSBId(hsbId);
                // A missing checksum or a changed identifier makes the comparison fail, and the
                // caller then receives null instead of the identifier.
                if (!Objects.equals(computedChecksum, checksum))
                    hsbId = null;
            }

            return hsbId;
        }

        @Nullable
        @Override
        public String readAuthSeed() {
            return readSafe("HDE_HSB_AUTHSEED");
        }

        @Nullable
        @Override
        public String readEncValue(@NonNull String key) {
            return readDecryptedValue(key);
        }

        /**
         * Form data is one JSON object keyed by URL, each entry shaped {"u":…,"p":…}. Returns the
         * entry's text, or "{}" when nothing is stored, the URL is null or unknown, or the stored
         * JSON cannot be parsed.
         */
        @Nullable
        @Override
        public String readFormData(String url) {
            JSONObject formData = new JSONObject();
            try {
                String formDataString = readSafe("HDE_HSB_FORMDATA");

                JSONObject jsonData = formDataString != null ? new JSONObject(formDataString) : new JSONObject();
                if (url != null && jsonData.has(url)) {
                    formData = jsonData.getJSONObject(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return formData.toString();
        }

        @Nullable
        @Override
        public String readHSBId() {
            // The identifier is kept in plain storage, not the encrypted store.
            return preferences.getString("HDE_HSB_ID");
        }

        @Nullable
        @Override
        public String readHSBIdCheckSum() {
            return readSafe("HDE_HSB_CHECKSUM");
        }

        @Nullable
        @Override
        public String readPIN() {
            return readSafe("HDE_HSB_PIN");
        }

        @Nullable
        @Override
        public String readSSODomain() {
            return readSafe("HDE_HSB_SSODOMAIN");
        }

        /**
         * A key is added only when its value is stored, so the map may hold one, both or neither
         * of "username" and "password".
         */
        @NonNull
        @Override
        public Map readSSOUsernameAndPassword() {
            Timber.tag(TAG).i("[readSSOUsernameAndPassword] restoring saved password");
            String username = readSafe("HDE_HSB_SSOUSERNAME");
            String password = readSafe("HDE_HSB_SSOPASSWORD");

            Map bundle = new ArrayMap();

            if (username != null) {
                bundle.put("username", username);
            }

            if (password != null) {
                bundle.put("password", password);
            }

            return bundle;
        }

        @Nullable
        @Override
        public String readSafe(@NonNull String key) {
            // Goes to the preferences' own encrypted store and does not pass through this class's
            // AES ciphers, so it can be used before initEncKey.
            return preferences.getEncryptedString(key);
        }

        @NonNull
        @Override
        public String readUserAgent() {
            String userAgent = preferences.getString("UserAgent");
            return userAgent != null ? userAgent : "";
        }

        /**
         * The stored "UserAgent" value is a platform name, defaulting to the first entry of
         * AppConstants.platformNames. The matching entry of userAgents is used as a template, and
         * its version markers are filled from the WebView's default user agent.
         */
        @NonNull
        @Override
        public String readUserAgentString(@NonNull Context context) {
            String userAgent = preferences.getString("UserAgent");
            if (userAgent == null) {
                userAgent = AppConstants.platformNames[0];
            }

            String agent = WebSettings.getDefaultUserAgent(context);
            Timber.tag(TAG).i("safed userAgent: " + userAgent);
            Timber.tag(TAG).i("default userAgent: " + agent);
            String webkitVersion = BrowserUtils.extractAppleWebKitVersion(agent);
            String chromeVersion = BrowserUtils.extractChromeVersion(agent);
            String safariVersion = BrowserUtils.extractMobileSafariVersion(agent);
            int len = AppConstants.platformNames.length;
            String fixedAgent = "";

            for (int idx = 0; idx < len; ++idx) {
                // Because && short-circuits, fixedAgent is overwritten only at an index whose
                // platform name matches; other indexes leave it alone. With no match, or an empty
                // template, the result is "".
                if (Objects.equals(userAgent, AppConstants.platformNames[idx]) && (fixedAgent = AppConstants.userAgents[idx]).length() > 0) {
                    fixedAgent = kotlin.text.StringsKt.replace(fixedAgent, "[WEBKIT_VER]", webkitVersion, false);
                    fixedAgent = kotlin.text.StringsKt.replace(fixedAgent, "[CHROME_VER]", chromeVersion, false);
                    fixedAgent = kotlin.text.StringsKt.replace(fixedAgent, "[SAFARI_VER]", safariVersion, false);
                }
            }

            Timber.tag(TAG).i("fixed userAgent: " + agent);
            return fixedAgent;
        }

        @Override
        public boolean removeAllFormData() {
            // Clears the form data for every URL at once, not a single entry.
            Timber.tag(TAG).i("[removeAllFormData] Removing Form Data");
            removePreference("HDE_HSB_FORMDATA");
            return true;
        }

        @Override
        public boolean removeAllLoginData() {
            removePreference("HDE_HSB_SSOUSERNAME");
            removePreference("HDE_HSB_SSOPASSWORD");
            return true;
        }

        /**
         * Removes the two flags that storeSSOUsernameAndPassword checks. After this, later saves
         * clear the stored login instead of writing it.
         */
        @Override
        public void resetPasswordAutofill() {
            PreferencesManager instance;
            instance = PreferencesManager.Companion.getInstance();
            if (instance != null) {
                instance.remove("autofill_username");
            }

            instance = PreferencesManager.Companion.getInstance();
            if (instance != null) {
                instance.remove("autofill_password");
            }
        }

        @Override
        public void setIgnorePinForNow(boolean ignore) {
            ignorePinForNow = ignore;
        }

        @NonNull
        @Override
        public String generateNewHSBId() {
            StringBuilder sb = new StringBuilder();

            // Draws characters uniformly from the 31-character table until the builder holds 15 of
            // them.
            for (Random random = new Random(); sb.length() < SecureCredentials.HDE_HSB_ID_LEN; ) {
                char c = SecureCredentials.HDE_HSB_ID_CHAR_TBL.charAt(random.nextInt(SecureCredentials.HDE_HSB_ID_CHAR_TBL.length()));
                sb.append(c);
            }

            Timber.tag(TAG).i("new HSB ID = " + sb);
            return sb.toString();
        }

        @NonNull
        @Override
        public String formatHSBIdForHuman(@Nullable String hsbId) {
            StringBuilder sb = new StringBuilder();
            if (hsbId != null) {
                for (int idx = 0; idx < hsbId.length(); ++idx) {
                    if (idx != 0 && idx % 5 == 0) {
                        sb.append("-");
                    }

                    sb.append(hsbId.charAt(idx));
                }
            }

            return sb.toString();
        }

        @NonNull
        @Override
        public String[] generateNewHSBIdPair() {
            String newId = this.generateNewHSBId();
            String checksum = this.checkSumForHSBId(newId);
            return new String[]{newId, checksum};
        }

        @Nullable
        @Override
        public String sha256HexDigest(@NonNull String s) {
            MessageDigest digest;
            try {
                // Returns null when the platform has no SHA-256 implementation.
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                return null;
            }


            digest.reset();

            byte[] bytes = digest.digest(s.getBytes(kotlin.text.Charsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2 + 16);
            for (byte b : bytes) {
                Object[] args = new Object[1];
                args[0] = Byte.valueOf(b);
                // %02x on a Byte formats negative values as their unsigned form, so a byte of -1
                // gives "ff". Each byte therefore yields exactly two lowercase hex digits, 64 in
                // all.
                String hex = String.format("%02x", args);
                sb.append(hex);
            }

            return sb.toString();
        }

        @Override
        public boolean storeAuthSeed(@Nullable String authSeed) {
            // A null or empty seed clears the stored seed instead of saving it.
            if (authSeed != null && !Objects.equals(authSeed, "")) {
                storeSafe("HDE_HSB_AUTHSEED", authSeed);
            } else {
                removePreference("HDE_HSB_AUTHSEED");
            }
            return true;
        }

        @Override
        public void storeEncValue(@NonNull String key, @Nullable String value) {
            // Uses the AES path of this class, so initEncKey must have run first; otherwise "" is
            // stored.
            putEncryptedValue(key, value);
        }

        /**
         * Reads the whole map, adds or replaces the entry for this URL, and writes the map back. A
         * null URL leaves the content unchanged but still rewrites it. JSON errors are only
         * printed, and the result is true in every case.
         */
        @Override
        public boolean storeFormDataUsernameAndPassword(String username, String password, String url) {
            try {
                String result = readSafe("HDE_HSB_FORMDATA");
                JSONObject formData = (result != null) ? new JSONObject(result) : new JSONObject();

                JSONObject usernameAndPassword = new JSONObject();
                usernameAndPassword.put("u", username);
                usernameAndPassword.put("p", password);

                if (url != null) {
                    formData.put(url, usernameAndPassword);
                }
                storeSafe("HDE_HSB_FORMDATA", formData.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean storeHSBIdCheckSum(@Nullable String checkSum) {
            return false;
        }

        @Override
        public boolean storePIN(@Nullable String pin) {
            if (pin != null && !Objects.equals(pin, "")) {
                storeSafe("HDE_HSB_PIN", pin);
                // The length is kept in plain text beside the encrypted PIN, so getPinLength can
                // answer without decrypting.
                preferences.putString("HDE_HSB_PIN_LENGTH", String.valueOf(pin.length()));
            } else {
                removePreference("HDE_HSB_PIN");
                removePreference("HDE_HSB_PIN_LENGTH");
            }

            return true;
        }

        @Override
        public boolean storeSSODomain(@Nullable String domain) {
            // An empty or null domain does not remove a stored domain. It only sets the analytics
            // tenant property to "LOGGED OUT".
            if (domain != null && !Objects.equals(domain, "")) {
                storeSafe("HDE_HSB_SSODOMAIN", domain);
                analytics.setUserProperty("user_tenant", domain);
            } else {
                analytics.setUserProperty("user_tenant", "LOGGED OUT");
            }

            return true;
        }

        @Override
        public boolean storeSSOUsernameAndPassword(String username, String password) {
            Timber.tag(TAG).i("[storeSSOUsernameAndPassword] storing password and username");
            PreferencesManager usernameInstance = PreferencesManager.Companion.getInstance();
            // Each autofill flag counts as set when its preference exists, whatever its text.
            boolean autofill_username = usernameInstance != null && usernameInstance.getString("autofill_username") != null;
            PreferencesManager passwordInstance = PreferencesManager.Companion.getInstance();
            boolean autofill_password = passwordInstance != null && passwordInstance.getString("autofill_password") != null;
            // Each value is saved only if it is non-empty and its own autofill flag is set.
            // Otherwise that entry is removed, so a save with a flag cleared erases the old value.
            if (username != null && !Objects.equals(username, "") && autofill_username) {
                storeSafe("HDE_HSB_SSOUSERNAME", username);
            } else {
                removePreference("HDE_HSB_SSOUSERNAME");
            }

            if (password != null && !Objects.equals(password, "") && autofill_password) {
                storeSafe("HDE_HSB_SSOPASSWORD", password);
            } else {
                removePreference("HDE_HSB_SSOPASSWORD");
            }

            return true;
        }

        @Override
        public void storeSafe(@NonNull String key, String value) {
            preferences.putEncryptedString(key, value);
        }

        @Override
        public boolean storeUserAgent(@Nullable String userAgent) {
            // Stores a platform name that readUserAgentString later matches against
            // AppConstants.platformNames.
            preferences.putString("UserAgent", userAgent);
            return true;
        }

        /**
         * Moves a value written by storeEncValue into the preferences' encrypted store under the
         * same key. It needs the AES key from initEncKey: without it decrypt yields "" and nothing
         * is moved.
         */
        @Override
        public void upgradeToEncrypted(@NonNull String key) {
            String value = readDecryptedValue(key);
            if (value != null && value.length() != 0) {
                preferences.remove(key);
                preferences.putEncryptedString(key, value);
            }
        }

        /**
         * Companion holds no state or methods; its public constructor takes a marker argument and
         * only forwards to the private one.
         */
        public static final SecureCredentials.Companion Companion;

        static {
            Companion = new SecureCredentials.Companion(null);
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker $constructor_marker) {
                this();
            }
        }
    }
