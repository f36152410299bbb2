package unnamed;

/**
 * Abstract base that declares these interfaces and adds no members itself.
 */
public abstract class BaseLifecycleView implements lj1, Lifecycle2, Tagged {
}
