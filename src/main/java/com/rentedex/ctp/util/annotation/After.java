/*
 * Runtime-visible marker for methods and types that carries a list of class or method names, empty
 * by default, plus a withParameters flag.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可用于方法或类上。
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD, ElementType.TYPE })
public @interface After {
    /**
     * @return 需要执行的类或者方法，默认为空。
     */
    String[] value() default {};
    
    // Defaults to false when a use leaves it out.
    boolean withParameters() default false;
}
