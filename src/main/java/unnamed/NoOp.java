/*
 * Provides a static doNothing method whose body is empty.
 */
package unnamed;

public abstract class NoOp {
    public static void doNothing() {
    }
}
