/*
 * Groups three fixed integer identifiers in an abstract class, so callers refer to them by name.
 */
package app.resources;

public abstract class ResourceIds {
	public static final int FIRST_ATTR = 2130968623;

	public static final int SECOND_ATTR = 2130969201;

	public static final int THIRD_ATTR = 2130969447;
}
