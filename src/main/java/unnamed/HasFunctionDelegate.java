/*
 * Interface for objects that expose a FunctionDelegate through one getter.
 */
package unnamed;

public interface HasFunctionDelegate {

    public FunctionDelegate getFunctionDelegate();
}
