package unnamed;

/**
 * Loads a class by the name given, as it stands.
 */
public final class ClassLoaderHelper {
	public static Class<?> loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, ClassLoaderHelper.class.getClassLoader());
	}
}
