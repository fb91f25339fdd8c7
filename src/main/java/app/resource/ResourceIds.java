package app.resource;

public abstract class ResourceIds {

	/**
	 * A compile-time constant, so code using it inlines the value instead of reading this field.
	 */
	public final static int resourceId = 2131297594;
}
