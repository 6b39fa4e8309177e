// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// A YAML file's values over the defaults, read by dotted paths such as "Messages.Teleporting".
@SuppressWarnings("unchecked")
public class FileConfiguration {
	private final File file;
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;
	private boolean copyDefaults;

	public FileConfiguration(File file, InputStream defaults) throws IOException {
		this.file = file;
		values = map(file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null);
		this.defaults = map(new Yaml().load(defaults));
	}

	private static Map<String, Object> map(Object yaml) {
		return yaml instanceof Map ? (Map<String, Object>) yaml : new LinkedHashMap<String, Object>();
	}

	public FileConfiguration options() {
		return this;
	}

	public void copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	private static Object find(Object section, String path) {
		for(String key : path.split("\\."))
			section = map(section).get(key);
		return section;
	}

	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}

	/**
	 * A file value that isn't a number gives 0 here, where Bukkit falls back to the default's
	 * number.
	 */
	public int getInt(String path) {
		return get(path) instanceof Number value ? value.intValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/**
	 * Every item becomes text here, nulls and maps included; Bukkit keeps only strings and
	 * primitive wrappers.
	 */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		if(get(path) instanceof List<?> values)
			for(Object value : values)
				list.add(String.valueOf(value));
		return list;
	}

	public void save() throws IOException {
		if(copyDefaults)
			merge(values, defaults);
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), new Yaml(options).dump(values));
	}

	private static void merge(Map<String, Object> into, Map<String, Object> from) {
		for(Map.Entry<String, Object> entry : from.entrySet()) {
			if(into.get(entry.getKey()) instanceof Map && entry.getValue() instanceof Map)
				merge(map(into.get(entry.getKey())), map(entry.getValue()));
			else
				into.putIfAbsent(entry.getKey(), entry.getValue());
		}
	}
}
