/*
 * Stands in for the smarty4j template engine (org.lilystudio.smarty4j), which no package registry serves.
 * Fills each {$name} with the context's value (an absent or null value gives empty text).
 */
package org.lilystudio.smarty4j;

import java.io.IOException;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the text to the writer, replacing each {$name} with that context value's string form,
 * then flushes.
 */
public class Template {
	private static final Pattern VARIABLE = Pattern.compile("\\{\\$([A-Za-z_]\\w*)\\}");

	private final String text;

	Template(String text) {
		this.text = text;
	}

	public void merge(Context context, Writer writer) throws IOException {
		Matcher m = VARIABLE.matcher(text);
		int last = 0;
		while (m.find()) {
			writer.write(text, last, m.start() - last);
			Object value = context.get(m.group(1));
			if (value != null) {
				writer.write(value.toString());
			}
			last = m.end();
		}
		writer.write(text, last, text.length() - last);
		writer.flush();
	}
}
