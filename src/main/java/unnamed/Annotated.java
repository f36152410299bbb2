package unnamed;

import java.util.List;

public interface Annotated {
    /**
     * Returns the annotations.
     */
    List getAnnotations();
}
