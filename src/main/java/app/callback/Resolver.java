package app.callback;

/**
 * Hands a deferred Request to an implementation that returns its result.
 */
public interface Resolver {

    public interface Request {
        public Object execute();
    }
    
    public Object resolve(Request request);
}
