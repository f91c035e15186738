// A stand-in for the Bukkit API, not the real thing: turns serializable objects into maps keyed "==" by their alias and back.
package org.bukkit.configuration.serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConfigurationSerialization {

	public static final String SERIALIZED_TYPE_KEY = "==";

	private static final Map<String, Class<? extends ConfigurationSerializable>> aliases = new HashMap<>();

	private ConfigurationSerialization() {
	}

	public static void registerClass(Class<? extends ConfigurationSerializable> cls, String alias) {
		aliases.put(alias, cls);
	}

	private static String getAlias(Class<?> cls) {
		for (Map.Entry<String, Class<? extends ConfigurationSerializable>> entry : aliases.entrySet()) {
			if (entry.getValue() == cls) {
				return entry.getKey();
			}
		}
		SerializableAs serializableAs = cls.getAnnotation(SerializableAs.class);
		return serializableAs != null ? serializableAs.value() : cls.getName();
	}

	// maps, lists and plain values only, as they are written to a file
	public static Object toPlain(Object value) {
		if (value instanceof ConfigurationSerializable) {
			Map<String, Object> map = new LinkedHashMap<>();
			map.put(SERIALIZED_TYPE_KEY, getAlias(value.getClass()));
			map.putAll(((ConfigurationSerializable) value).serialize());
			value = map;
		}
		if (value instanceof Map) {
			Map<Object, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put(entry.getKey(), toPlain(entry.getValue()));
			}
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object element : (List<?>) value) {
				list.add(toPlain(element));
			}
			return list;
		}
		return value;
	}

	// rebuilds the serialized objects of what was read from a file, innermost first
	public static Object fromPlain(Object value) {
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put(String.valueOf(entry.getKey()), fromPlain(entry.getValue()));
			}
			return map.containsKey(SERIALIZED_TYPE_KEY) ? deserializeObject(map) : map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object element : (List<?>) value) {
				list.add(fromPlain(element));
			}
			return list;
		}
		return value;
	}

	// calls the static deserialize(Map) of the class registered under the map's alias
	private static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
		String alias = (String) args.get(SERIALIZED_TYPE_KEY);
		try {
			Class<?> cls = aliases.containsKey(alias) ? aliases.get(alias) : Class.forName(alias);
			return (ConfigurationSerializable) cls.getMethod("deserialize", Map.class).invoke(null, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Could not deserialize " + alias, e);
		}
	}
}
