/*
 * Stands in for the smarty4j template engine (org.lilystudio.smarty4j), which no package registry serves.
 * The variables a template is merged with.
 */
package org.lilystudio.smarty4j;

import java.util.HashMap;

public class Context extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
