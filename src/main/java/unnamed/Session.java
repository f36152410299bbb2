/*
 * A closable session that exposes its SessionDelegate.
 */
package unnamed;

public interface Session {
    void close();

    SessionDelegate getDelegate();
}
