/*
 * A Spring-managed initializer that indexes annotation uses across all beans. Spring first injects
 * the bean factory and the application context, and setAnnotationTypes supplies the annotation
 * classes to look for. init then walks every non-abstract bean definition and resolves each bean's
 * real target class past AOP proxies. It records class, field, method and parameter hits in four
 * maps keyed by annotation type. The query methods read those maps, and the single-type getters
 * return null until init has finished.
 */
package com.rentedex.ctp.util.annotation;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AnnotationHandler extends AbstractSystemInitializer implements BeanFactoryAware, ApplicationContextAware, AnnotationFactory {
	/**
	 * A class-level or parameter-level annotation whose type name starts with this package prefix
	 * is indexed even when it is not among the configured types.
	 */
	private static final String COM_RENTEDEX_CTP_UTIL_ANNOTATION = "com.rentedex.ctp.util.annotation";

	private static final Log log = CtpLogFactory.getLog(AnnotationHandler.class);

	/**
	 * Set only at the very end of init. If no types are configured, init returns early and this
	 * stays false, so the single-type getters keep returning null.
	 */
	private boolean inited = false;

	private BeanDefinitionRegistry beanFactory;
	private ApplicationContext applicationContext;
	
	private Set<Class<? extends Annotation>> annotationTypes = new HashSet<Class<? extends Annotation>>();
	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		// The cast requires the injected factory to also be a BeanDefinitionRegistry; otherwise it
		// throws ClassCastException.
		this.beanFactory = (BeanDefinitionRegistry)beanFactory;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@SuppressWarnings("unchecked")
	public void setAnnotationTypes(String[] annotationTypes) {
		// Each name is loaded with Class.forName, and a name that fails to load is logged and
		// skipped. Duplicate names collapse in the set.
		for (String annotation : annotationTypes) {
			try {
				Class<? extends Annotation> annotationType = (Class<? extends Annotation>)Class.forName(annotation);
				this.annotationTypes.add(annotationType);
			} catch (Exception e) {
				log.error("", e);
			}
		}
	}

	
	/**
	 * The four indexes map each annotation type to a HashSet of hits. init fills them, and the
	 * getAll methods return these same live objects.
	 */
	private Map<Class<? extends Annotation>, Set<ClassAnnotation>> classAnnotations = new HashMap<Class<? extends Annotation>, Set<ClassAnnotation>>();
	private Map<Class<? extends Annotation>, Set<MethodAnnotation>> methodAnnotations = new HashMap<Class<? extends Annotation>, Set<MethodAnnotation>>();
	private Map<Class<? extends Annotation>, Set<ParameterAnnotation>> parameterAnnotations = new HashMap<Class<? extends Annotation>, Set<ParameterAnnotation>>();
	private Map<Class<? extends Annotation>, Set<FieldAnnotation>> fieldAnnotations = new HashMap<Class<? extends Annotation>, Set<FieldAnnotation>>();

	/**
	 * 扫描所有注解的方法或者类
	 */
	@Override
	public void init() {
		if (annotationTypes.isEmpty()) {
			return;
		}
		log.debug("开始扫描Annotation");
		String[] beanDefinitionNames = applicationContext.getBeanDefinitionNames();
		if (beanDefinitionNames != null && beanDefinitionNames.length > 0) {
			for (String beanName : beanDefinitionNames) {
				// Every definition is cast to AbstractBeanDefinition, and abstract ones are
				// skipped because they cannot be instantiated.
				AbstractBeanDefinition beanDefinition = (AbstractBeanDefinition) beanFactory.getBeanDefinition(beanName);
				if (beanDefinition.isAbstract()) {
					continue;// 抽象bean不进行扫描
				}
				// getBean creates or fetches each bean during the scan. ultimateTargetClass
				// unwraps AOP proxies, so the annotations read are those of the real class.
				Class<?> clazz = AopProxyUtils.ultimateTargetClass(applicationContext.getBean(beanName));// 获取实际类
				
				/**Class Annotation*/
				Annotation[] annotationsClass = AnnotationUtils.getAnnotations(clazz);
				// Class annotations are accepted when their type is configured or comes from this
				// package.
				handleClassAnnotation(beanName, clazz, annotationsClass);
				
				/**Field Annotation*/
				Field[] fields = clazz.getDeclaredFields();
				// getDeclaredFields covers only the class's own fields, not inherited ones, and
				// only configured types are indexed.
				if (fields != null) {
					for (Field field : fields) {
						Annotation[] annotations = field.getAnnotations();
						for (Annotation annotation : annotations) {
							Class<? extends Annotation> annotationType = annotation.annotationType();
							if (annotationTypes.contains(annotationType)) {
								Set<FieldAnnotation> set = fieldAnnotations.get(annotationType);
								if (set == null) {
									set = new HashSet<FieldAnnotation>();
									fieldAnnotations.put(annotationType, set);
								}
								set.add(new FieldAnnotation(clazz, beanName, field, annotation));
							}
						}
					}
				}
				
				/**Method Annotation*/
				Method[] methods = null;
				// getMethods covers public methods, including inherited ones. If a signature
				// refers to a missing class, the error is logged and method scanning is skipped
				// for that bean, while its class and field hits stay indexed.
				try {
					methods = clazz.getMethods();
				} catch (NoClassDefFoundError e) {
					log.warn("***** No class found:" + e.getMessage());
				}
				if (methods != null) {
					for (Method method : methods) {
						// Methods are matched by name only, so a bean's own method called, for
						// example, equals or indexOf is never indexed either.
						if (Strings.in(method.getName(), "wait", "toString", "getClass", "clone", 
								"hashCode", "equals", "indexOf", "newInstance", 
								"getTargetClass","getTargetSource","addAdvisor","setTargetSource",
								"isProxyTargetClass","setExposeProxy","isExposeProxy")) {
							continue;// 跳过Object及代理相关的方法
						}
						
						/**注解在方法上*/
						for(Class<? extends Annotation> annotationType: annotationTypes){
						    Annotation annotation = method.getAnnotation(annotationType);
						    // A direct annotation is checked first. Spring's findAnnotation then
						    // also searches interface and superclass declarations and
						    // meta-annotations.
						    annotation = annotation==null?org.springframework.core.annotation.AnnotationUtils.findAnnotation(method, annotationType):annotation;
							if(annotation!=null){
							    Set<MethodAnnotation> set = methodAnnotations.get(annotationType);
							    if (set == null) {
							        set = new HashSet<MethodAnnotation>();
							        methodAnnotations.put(annotationType, set);
							    }
							    set.add(new MethodAnnotation(clazz, beanName, method, annotation));
							}
						}
						
						/**注解在方法的参数上*/
						handleParameterAnnotations(clazz, beanName, method);
					}
				}
			}
		}
		log.debug("结束扫描Annotation");
		inited = true;
	}

	private void handleParameterAnnotations(Class<?> clazz, String beanName, Method method) {
		// Parameter annotation rows line up with getParameterTypes, so the counter i pairs each
		// row with its parameter type. Only types from this package are indexed here, whether or
		// not they are configured.
		Annotation[][] paramAnnotations = method.getParameterAnnotations();
		Class[] parameterTypes = method.getParameterTypes();
		int i = 0;
		for (Annotation[] annotations : paramAnnotations) {
			Class parameterType = parameterTypes[i++];
			for(Annotation annotation : annotations){
				if (annotation == null) {
					continue;
				}
				Class<? extends Annotation> annotationType = annotation.annotationType();
				if (annotationType.getName().startsWith(COM_RENTEDEX_CTP_UTIL_ANNOTATION)) {
					Set<ParameterAnnotation> set = parameterAnnotations.get(annotationType);
					if (set == null) {
						set = new HashSet<ParameterAnnotation>();
						parameterAnnotations.put(annotationType, set);
					}
					set.add(new ParameterAnnotation(clazz, beanName, method, parameterType, annotation));
				}
			}
		}
	}

	/**
	 * Adds each annotation of a configured type to methodAnnotations under that type, creating the
	 * set on first use.
	 */
	private void handleMethodAnnotation(String beanName, Class<?> clazz, Method method, Annotation[] annotations) {
		if (annotations != null) {
			for (Annotation annotation : annotations) {
				if(annotationTypes.contains(annotation.annotationType())){
					Set<MethodAnnotation> set = methodAnnotations.get(annotation.annotationType());
					if (set == null) {
						set = new HashSet<MethodAnnotation>();
						methodAnnotations.put(annotation.annotationType(), set);
					}
					set.add(new MethodAnnotation(clazz, beanName, method, annotation));
				}
			}
		}
	}

	private void handleClassAnnotation(String beanName, Class<?> clazz, Annotation[] annotationsClass) {
		if (annotationsClass != null && annotationsClass.length > 0) {
			for (Annotation annotation : annotationsClass) {
				Class<? extends Annotation> annotationType = annotation.annotationType();
				if (annotationTypes.contains(annotationType) ||
						annotationType.getName().startsWith(COM_RENTEDEX_CTP_UTIL_ANNOTATION)) {
					Set<ClassAnnotation> set = classAnnotations.get(annotationType);
					if (set == null) {
						set = new HashSet<ClassAnnotation>();
						classAnnotations.put(annotationType, set);
					}
					set.add(new ClassAnnotation(clazz, beanName, annotation));
				}
			}
		}
	}

	@Override
	public Set<ClassAnnotation> getAnnotationOfClass(Class<? extends Annotation> annotationType) {
		// The result is null both before init and when no hit of that type was found.
		if (!inited) {
			return null;
		} else {
			return classAnnotations.get(annotationType);
		}
	}

	@Override
	public Set<MethodAnnotation> getAnnotationOfMethod(Class<? extends Annotation> annotationType) {
		if (!inited) {
			return null;
		} else {
			return methodAnnotations.get(annotationType);
		}
	}

	@Override
	public Set<ParameterAnnotation> getAnnotationOfParameter(Class<? extends Annotation> annotationType) {
		if(!inited) {
			return null;
		} else {
			return parameterAnnotations.get(annotationType);
		}
	}

	@Override
	public Set<FieldAnnotation> getAnnotationOfField(Class<? extends Annotation> annotationType) {
		if (!inited) {
			return null;
		} else {
			return fieldAnnotations.get(annotationType);
		}
	}

	@Override
	public Set<Class<? extends Annotation>> getAllAnnotationTypes(){
		// These getters return the internal collections themselves, so changes a caller makes also
		// change the index.
		return annotationTypes;
	}
	
	@Override
	public Map<Class<? extends Annotation>, Set<ClassAnnotation>> getAllAnnotationOfClass(){
		return classAnnotations;
	}

	@Override
	public Map<Class<? extends Annotation>, Set<MethodAnnotation>> getAllAnnotationOfMethod(){
		return methodAnnotations;
	}

	@Override
	public Map<Class<? extends Annotation>, Set<FieldAnnotation>> getAllAnnotationOfField(){
		return fieldAnnotations;			
	}

	@Override
	public Map<Class<? extends Annotation>, Set<ParameterAnnotation>> getAllAnnotationOfParameter(){
		return parameterAnnotations;
	}
	
	public int getSortOrder(){
		// Returns -10 as this initializer's order value for AbstractSystemInitializer.
		return -10;
	}
	
	public void initialize() {
		// Delegates to init. Running it again adds new hit objects into the existing sets.
		init();
	}
	
	
}
