package unnamed;

/**
 * Thrown by SecureCredentials when a stored value cannot be decrypted.
 */
public class CredentialsException extends RuntimeException {
    public CredentialsException(Throwable cause) {
        super(cause);
    }
}
