/*
 * Contract for an index of annotation uses, keyed by annotation type. init builds the index. The
 * single-type getters return the class, method, parameter or field hits for one type. The getAll
 * methods expose the whole map for each kind, together with the set of configured types.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.Set;

public interface AnnotationFactory {
    
    /**
     * In AnnotationHandler, this must run before the single-type getters, which return null until
     * it completes.
     */
    public abstract void init();
    
    public abstract Set<ClassAnnotation> getAnnotationOfClass(Class<? extends Annotation> annotationType);
    
    public abstract Set<MethodAnnotation> getAnnotationOfMethod(Class<? extends Annotation> annotationType);
    
    public abstract Set<ParameterAnnotation> getAnnotationOfParameter(Class<? extends Annotation> annotationType);
    
    public abstract Set<FieldAnnotation> getAnnotationOfField(Class<? extends Annotation> annotationType);
    
    public abstract Set<Class<? extends Annotation>> getAllAnnotationTypes();
    
    public abstract Map<Class<? extends Annotation>, Set<ParameterAnnotation>> getAllAnnotationOfParameter();
    
    public abstract Map<Class<? extends Annotation>, Set<MethodAnnotation>> getAllAnnotationOfMethod();
    
    public abstract Map<Class<? extends Annotation>, Set<ClassAnnotation>> getAllAnnotationOfClass();
    
    public abstract Map<Class<? extends Annotation>, Set<FieldAnnotation>> getAllAnnotationOfField();
    
}
