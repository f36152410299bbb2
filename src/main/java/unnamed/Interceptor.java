package unnamed;

public interface Interceptor extends Job {

   Continuation2 interceptContinuation(Continuation2 continuation);
}
