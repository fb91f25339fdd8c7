package app.functional;

import app.base.FunctionMarker;

public interface UnaryFunction extends FunctionMarker {
   /**
    * Takes and returns Object, so callers cast the result themselves.
    */
   Object apply(Object value);
}
