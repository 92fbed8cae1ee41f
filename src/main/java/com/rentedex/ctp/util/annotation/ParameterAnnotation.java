/*
 * Immutable record of an annotation on a method parameter, holding the method, its class, a bean
 * name and the parameter's type, all set once in the constructor.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class ParameterAnnotation {
    private final Class clazz;
    private final String beanName;
    private final Method method;
    /**
     * Only the parameter's type is kept, not its position. Two parameters of the same type on one
     * method can therefore be told apart only through their annotation objects.
     */
    private final Class parameterType;
    private final Annotation annotation;

    public ParameterAnnotation(Class clazz, String beanName, Method method, Class parameterType, Annotation annotation) {
        this.clazz = clazz;
        this.beanName = beanName;
        this.method = method;
        this.parameterType = parameterType;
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

    /**
     * @return 被注解参数的类型
     */
    public Class getParameterType() {
        return parameterType;
    }

    public Annotation getAnnotation() {
        return annotation;
    }
}
