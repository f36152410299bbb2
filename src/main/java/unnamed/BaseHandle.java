/*
 * Subclass of mc that adds only a public no-argument constructor.
 */
package unnamed;

class BaseHandle extends mc {
    public BaseHandle() {
        super();
    }
}
