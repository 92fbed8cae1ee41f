/*
 * Stands in for the smarty4j template engine (org.lilystudio.smarty4j), which no package registry serves.
 * Own code written from TemplateUtil's calls only: templates under config "template.path", read in "encoding".
 */
package org.lilystudio.smarty4j;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a named template file from the configured directory, decoded with the configured charset
 * or UTF-8, and caches it by name unless debug mode forces a fresh read.
 */
public class Engine {
	private final String templatePath;
	private final Charset encoding;
	private final Map<String, Template> cache = new ConcurrentHashMap<String, Template>();
	private boolean debug;

	public Engine(Map<String, String> config) {
		String path = config.get("template.path");
		this.templatePath = path == null ? "" : path;
		String enc = config.get("encoding");
		this.encoding = Charset.forName(enc == null ? "utf-8" : enc);
	}

	/**
	 * 调试模式下每次重新读取模板文件，否则读取一次后缓存
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public Template getTemplate(String name) throws IOException {
		Template template = debug ? null : cache.get(name);
		if (template == null) {
			File file = new File(templatePath, name);
			template = new Template(new String(Files.readAllBytes(file.toPath()), encoding));
			cache.put(name, template);
		}
		return template;
	}
}
