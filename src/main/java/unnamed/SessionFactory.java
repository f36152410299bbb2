/*
 * Creates a Session by wrapping the given SessionContext in a ContextSession.
 */
package unnamed;

public abstract class SessionFactory {
    public static final Session create(SessionContext scope) {

        return new ContextSession(scope);
    }
}
