/*
 * Collects the annotations of a class across its whole type hierarchy, keeping only one annotation
 * of each type.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnnotationUtils {

	/**
	 * 类上的注解，含父类与所实现接口上的注解；同一注解类型只取最近的一个（类本身优先）
	 */
	public static Annotation[] getAnnotations(Class<?> clazz) {
		List<Annotation> result = new ArrayList<Annotation>();
		Set<Class<? extends Annotation>> types = new HashSet<Class<? extends Annotation>>();
		collect(clazz, result, types, new HashSet<Class<?>>());
		return result.toArray(new Annotation[result.size()]);
	}

	private static void collect(Class<?> clazz, List<Annotation> result, Set<Class<? extends Annotation>> types, Set<Class<?>> visited) {
		// The visited set stops an interface reached along two paths from being walked twice;
		// Object ends the walk.
		if (clazz == null || clazz == Object.class || !visited.add(clazz)) {
			return;
		}
		for (Annotation annotation : clazz.getDeclaredAnnotations()) {
			if (types.add(annotation.annotationType())) {
				result.add(annotation);
			}
		}
		// Interfaces are walked depth first, before the superclass. So an annotation on an
		// implemented interface wins over an annotation of the same type on the superclass,
		// because types keeps whichever is found first.
		for (Class<?> itf : clazz.getInterfaces()) {
			collect(itf, result, types, visited);
		}
		collect(clazz.getSuperclass(), result, types, visited);
	}
}
