/*
 * Contract for computing a message authentication code over bytes and checking a code against
 * data.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface Mac {
   byte[] computeMac(byte[] data) throws GeneralSecurityException;

   void verifyMac(byte[] mac, byte[] data) throws GeneralSecurityException;
}
