package unnamed;

import java.security.GeneralSecurityException;

public interface Signer {
   byte[] sign(byte[] data) throws GeneralSecurityException;

   /**
    * Returns nothing, so a failed check can only be reported as a GeneralSecurityException.
    */
   void verify(byte[] signature, byte[] data) throws GeneralSecurityException;
}
