/*
 * Combines the raw java.util.List contract with Extension in one type.
 */
package unnamed;

import java.util.List;

public interface ItemList extends List, Extension {
}
