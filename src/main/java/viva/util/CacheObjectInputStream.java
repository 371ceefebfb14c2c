package viva.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the app's cache files, which lie where other apps can write. Only the app's own classes
 * and the Java types its cached objects hold are resolved; any other class in a file raises
 * InvalidClassException before an object of it is made.
 */
public class CacheObjectInputStream extends ObjectInputStream {

	private static final List<String> JAVA_TYPES = Arrays.asList("java.lang.String", "java.util.ArrayList",
			"java.util.HashMap");

	public CacheObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String name = desc.getName();
		if (!name.startsWith("viva.") && !JAVA_TYPES.contains(name)) {
			throw new InvalidClassException(name, "unexpected class in cache file");
		}
		return super.resolveClass(desc);
	}
}
