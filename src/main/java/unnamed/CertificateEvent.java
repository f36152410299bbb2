package unnamed;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The client certificate chain and key chosen for a request. remember() is true when no alias was
 * chosen, and the request is then ignored. The handled flag makes a replayed event act only once.
 */
public final class CertificateEvent {
    private final X509Certificate[] certificateChain;
    private final PrivateKey privateKey;
    private final boolean remember;
    private boolean handled;

    public CertificateEvent(X509Certificate[] certificateChain, PrivateKey privateKey, boolean remember) {
        this.certificateChain = certificateChain;
        this.privateKey = privateKey;
        this.remember = remember;
    }

    public CertificateEvent(X509Certificate[] certificateChain, PrivateKey privateKey) {
        this(certificateChain, privateKey, false);
    }

    public X509Certificate[] certificateChain() {
        return certificateChain;
    }

    public PrivateKey privateKey() {
        return privateKey;
    }

    public boolean remember() {
        return remember;
    }

    public boolean handled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
