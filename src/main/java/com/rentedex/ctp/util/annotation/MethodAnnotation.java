/*
 * Immutable record of one annotation found on a method, keeping the reflective Method together
 * with its class and a bean name. Every field is set once in the constructor.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class MethodAnnotation {
    private final Class clazz;
    private final String beanName;
    /**
     * A Method object rather than a name, so overloaded methods stay distinct.
     */
    private final Method method;
    private final Annotation annotation;

    public MethodAnnotation(Class clazz, String beanName, Method method, Annotation annotation) {
        this.clazz = clazz;
        this.beanName = beanName;
        this.method = method;
        this.annotation = annotation;
    }

    public Class getClazz() {
        return clazz;
    }

    public String getBeanName() {
        return beanName;
    }

    public Method getMethod() {
        return method;
    }

    public Annotation getAnnotation() {
        return annotation;
    }
}
