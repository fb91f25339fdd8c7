package app.functional;

import app.base.FunctionMarker;

public interface BinaryFunction extends FunctionMarker {
   /**
    * Both arguments and the result are Object, so callers cast them.
    */
   Object combine(Object first, Object second);
}
