/*
 * Declares paired encrypt and decrypt operations over byte arrays, each also taking
 * associated-data bytes.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface Aead {
    byte[] decrypt(byte[] data, byte[] associatedData) throws GeneralSecurityException;

    byte[] encrypt(byte[] data, byte[] associatedData) throws GeneralSecurityException;
}
