package me.gallatec;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.CustomClassLoaderConstructor;
import org.yaml.snakeyaml.representer.Representer;

/**
 * One YAML file. Dotted paths nest, so "data.steve.id" is id under steve under data. Values are
 * held in memory from set on and written by saveConfig. An array is kept as a list, and a value of
 * a server type, such as a Biome, keeps its type in the file, so get returns it as it was set.
 */
public class Config {
	private File file;
	private Map<String, Object> root;

	public Config(File file) {
		this.file = file;
		reloadConfig();
	}

	private Yaml yaml() {
		LoaderOptions loading = new LoaderOptions();
		loading.setTagInspector(tag -> tag.getClassName().startsWith("org.bukkit."));
		DumperOptions dumping = new DumperOptions();
		dumping.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(new CustomClassLoaderConstructor(Config.class.getClassLoader(), loading), new Representer(dumping), dumping, loading);
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value instanceof Object[] ? new ArrayList<Object>(Arrays.asList((Object[]) value)) : value);
	}

	/**
	 * Null when nothing is stored at the path.
	 */
	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	/**
	 * 0 when no number is stored at the path.
	 */
	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public List<?> getList(String path) {
		Object value = get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	public void saveConfig() {
		try (Writer writer = new FileWriter(file)) {
			yaml().dump(root, writer);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads the file again, dropping what was set and not saved. An empty file holds nothing.
	 */
	@SuppressWarnings("unchecked")
	public void reloadConfig() {
		try (Reader reader = new FileReader(file)) {
			Object loaded = yaml().load(reader);
			root = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
