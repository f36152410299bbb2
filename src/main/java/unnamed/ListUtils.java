package unnamed;

import java.util.Collections;
import java.util.List;

class ListUtils extends CollectionUtils {
     /** Reverses elements in a MutableList in-place. */
    public static final void reverseList(List list) {
        Collections.reverse(list);
    }

    public ListUtils() {}
}
