package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个静态方法为公式函数（Java函数），启动时由AnnotationHandler扫描、FormulaManager注册。
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface Function {
	/**
	 * @return 函数名，公式中以此名称引用
	 */
	String aliases();

	/**
	 * @return 标题
	 */
	String title() default "";

	/**
	 * @return 说明
	 */
	String description() default "";

	/**
	 * @return 函数分类，如wf_branch_function
	 */
	String category() default "";
}
