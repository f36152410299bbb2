package unnamed;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

/**
 * Only chooses mi0 as the instance type. Everything else comes from pi0.
 */
public final class BlockCipherKey extends pi0 {

  public BlockCipherKey(final byte[] keyMaterial) throws GeneralSecurityException {
    super(keyMaterial);
  }

  // Creates the cipher instance the base class works with.
  @Override
  ni0 e(
      final byte[] keyMaterial,
      final int initialCounter
  ) throws InvalidKeyException {
    // Each call builds a new instance from the given key material and initial counter.
    return new mi0(keyMaterial, initialCounter);
  }
}
