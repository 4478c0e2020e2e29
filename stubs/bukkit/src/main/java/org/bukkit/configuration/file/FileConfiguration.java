// Stand-in for Bukkit's YAML FileConfiguration, read with snakeyaml. A path's dots name nested sections; what is
// not set is looked up in the defaults. toString() is the YAML that saveConfig writes: what is set, and the
// missing defaults too once options().copyDefaults(true) is given.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration implements ConfigurationSection {

	private final Map<String, Object> values;
	private final Map<String, Object> defaults;
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	/**
	 * A read failure throws IllegalStateException here, and a YAML syntax error escapes as
	 * snakeyaml's own exception; Bukkit's loader logs such errors and leaves the configuration
	 * empty.
	 */
	public FileConfiguration(File file, InputStream defaults) {
		try {
			this.values = read(file.exists() ? new FileInputStream(file) : null);
			this.defaults = read(defaults);
		} catch (IOException e) {
			throw new IllegalStateException("Could not read " + file, e);
		}
	}

	private static Map<String, Object> read(InputStream in) throws IOException {
		if (in == null) {
			return new LinkedHashMap<String, Object>();
		}
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return section(new Yaml().load(r));
		}
	}

	// Keys read as numbers or booleans become text, as section keys are.
	private static Map<String, Object> section(Object o) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				m.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? section(e.getValue()) : e.getValue());
			}
		}
		return m;
	}

	private static Object get(Map<String, Object> root, String path) {
		Object o = root;
		for (String key : path.split("\\.")) {
			if (!(o instanceof Map)) {
				return null;
			}
			o = ((Map<?, ?>) o).get(key);
		}
		return o;
	}

	private Object get(String path) {
		Object o = get(values, path);
		return o != null ? o : get(defaults, path);
	}

	// The top keys: the plugin asks for no deeper ones.
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<String>(values.keySet());
	}

	/**
	 * The section returned answers only getKeys; Bukkit's gives a full section that reads values
	 * too.
	 */
	public ConfigurationSection getConfigurationSection(String path) {
		final Object o = get(path);
		if (!(o instanceof Map)) {
			return null;
		}
		return new ConfigurationSection() {
			public Set<String> getKeys(boolean deep) {
				return new LinkedHashSet<String>(((Map<String, ?>) o).keySet());
			}
		};
	}

	public String getString(String path) {
		Object o = get(path);
		return o == null ? null : o.toString();
	}

	/**
	 * Every item becomes text through String.valueOf, where Bukkit keeps only strings and
	 * primitive wrappers.
	 */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object o = get(path);
		if (o instanceof List) {
			for (Object item : (List<?>) o) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> m = values;
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = m.get(keys[i]);
			if (!(next instanceof Map)) {
				if (value == null) {
					return;
				}
				next = new LinkedHashMap<String, Object>();
				m.put(keys[i], next);
			}
			m = (Map<String, Object>) next;
		}
		if (value == null) {
			m.remove(keys[keys.length - 1]);
		} else {
			m.put(keys[keys.length - 1], value);
		}
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public FileConfigurationOptions options() {
		return options;
	}

	@Override
	public String toString() {
		Map<String, Object> out = values;
		if (options.copyDefaults) {
			out = new LinkedHashMap<String, Object>(defaults);
			out.putAll(values);
		}
		DumperOptions o = new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(o).dump(out);
	}

}
