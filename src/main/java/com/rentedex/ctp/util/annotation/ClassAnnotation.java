/*
 * Immutable record of one annotation found on a class, kept together with that class and a bean
 * name. Every field is fixed by the constructor and only read afterwards.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;

public class ClassAnnotation {
    private final Class clazz;
    private final String beanName;
    private final Annotation annotation;

    public ClassAnnotation(Class clazz, String beanName, Annotation annotation) {
        this.clazz = clazz;
        this.beanName = beanName;
        this.annotation = annotation;
    }

    public Class getClazz() {
        return clazz;
    }

    public String getBeanName() {
        return beanName;
    }

    public Annotation getAnnotation() {
        return annotation;
    }
}
