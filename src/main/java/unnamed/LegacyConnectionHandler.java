/*
 * A ConnectionHandler subclass that adds only a public no-argument constructor.
 */
package unnamed;

class LegacyConnectionHandler extends ConnectionHandler {
   public LegacyConnectionHandler() {}
}
