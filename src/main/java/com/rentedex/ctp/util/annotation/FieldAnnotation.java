/*
 * One field-level hit from AnnotationHandler's scan: the scanned class, the bean name, the Field
 * and the annotation instance found on it. All four are fixed at construction. There is no equals
 * or hashCode override, so every instance stays distinct inside a HashSet.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class FieldAnnotation {
    private final Class clazz;
    private final String beanName;
    private final Field field;
    private final Annotation annotation;

    public FieldAnnotation(Class clazz, String beanName, Field field, Annotation annotation) {
        this.clazz = clazz;
        this.beanName = beanName;
        this.field = field;
        this.annotation = annotation;
    }

    public Class getClazz() {
        return clazz;
    }

    public String getBeanName() {
        return beanName;
    }

    public Field getField() {
        return field;
    }

    public Annotation getAnnotation() {
        return annotation;
    }
}
