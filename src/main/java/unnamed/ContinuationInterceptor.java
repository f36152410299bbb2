/*
 * Extends Job with one operation that wraps a Continuation2 in another.
 */
package unnamed;

public interface ContinuationInterceptor extends Job {

   Continuation2 interceptContinuation(Continuation2 continuation);
}
