package jp.co.mirito.hsb.stub;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the device's "AndroidKeyStore" JCA provider, which the JVM (Robolectric) lacks and
 * EncryptedSharedPreferences needs: an in-memory KeyStore plus an AES KeyGenerator that stores its
 * key under the KeyGenParameterSpec's alias. Ciphers come from the JDK (the keys are plain
 * SecretKeySpec). Installed by whatever starts the app under Robolectric (the start command, the
 * tests), never by the app. The spec is read by reflection, so the provider works whichever class
 * loader loaded it.
 */
public final class FakeAndroidKeyStore extends Provider {
  static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

  public FakeAndroidKeyStore() {
    super("AndroidKeyStore", "1.0", "stand-in for AndroidKeyStore");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", AesGen.class.getName());
  }

  public static synchronized void install() {
    if (Security.getProvider("AndroidKeyStore") == null) {
      Security.addProvider(new FakeAndroidKeyStore());
    }
  }

  public static final class AesGen extends KeyGeneratorSpi {
    private AlgorithmParameterSpec spec;
    private SecureRandom random = new SecureRandom();

    @Override protected void engineInit(SecureRandom r) { random = r; }

    @Override protected void engineInit(AlgorithmParameterSpec p, SecureRandom r) {
      spec = p;
      if (r != null) random = r;
    }

    @Override protected void engineInit(int keySize, SecureRandom r) {
      throw new UnsupportedOperationException("use KeyGenParameterSpec");
    }

    @Override protected SecretKey engineGenerateKey() {
      int size = (Integer) read("getKeySize");
      byte[] b = new byte[size > 0 ? size / 8 : 32];
      random.nextBytes(b);
      SecretKey k = new SecretKeySpec(b, "AES");
      KEYS.put((String) read("getKeystoreAlias"), k);
      return k;
    }

    private Object read(String getter) {
      try {
        return spec.getClass().getMethod(getter).invoke(spec);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public static final class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] pw, Certificate[] chain) { KEYS.put(alias, key); }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
    @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public int engineSize() { return KEYS.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineStore(OutputStream out, char[] pw) {}
    @Override public void engineLoad(InputStream in, char[] pw) {}
    @Override public void engineLoad(KeyStore.LoadStoreParameter p) {}
  }
}
