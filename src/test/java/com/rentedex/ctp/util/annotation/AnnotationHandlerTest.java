/*
 * Checks AnnotationHandler in two ways. The first is the bean in the application context, whose
 * scan at start is expected to have found BaseFormulas' @Function methods. The second is a fresh
 * handler in a small GenericApplicationContext whose annotationTypes name After and Mark, holding
 * a concrete sample bean and an abstract template copied from it. After refresh, init is called
 * directly and the results are read once the context is closed. Mark, Api and Sample exist only to
 * carry annotations on a class, an interface, a field, a method and a parameter.
 */
package com.rentedex.ctp.util.annotation;

import static org.junit.Assert.*;

import com.rentedex.ctp.common.formula.BaseFormulas;

import java.lang.annotation.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring/applicationContext.xml")
public class AnnotationHandlerTest {
	/**
	 * RUNTIME retention is needed for reflection to see Mark; the default CLASS retention would
	 * hide it.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Mark {
	}

	@Condition("api")
	public interface Api {
	}

	@After("x")
	public static class Sample implements Api {
		@Mark
		private String field;

		@After
		public void after(int n, @Mark String s) {
		}
	}

	@Autowired
	private AnnotationHandler annotationHandler;

	/** Job 13: the scan at start finds the @Function methods of the baseFormulas bean */
	@Test
	public void scansContextBeansAtStart() {
		Set<String> found = new HashSet<String>();
		for (MethodAnnotation m : annotationHandler.getAnnotationOfMethod(Function.class)) {
			// Checking both class and bean name keeps @Function methods of other beans out of the
			// set.
			if (m.getClazz() == BaseFormulas.class && "baseFormulas".equals(m.getBeanName())) {
				found.add(((Function) m.getAnnotation()).aliases());
			}
		}
		assertTrue(found.toString(), found.containsAll(Arrays.asList("MID", "LEFT")));
	}

	/** Class (with its interfaces), field, method and parameter annotations; abstract beans skipped */
	@Test
	public void scansClassFieldMethodAndParameter() {
		GenericApplicationContext context = new GenericApplicationContext();
		GenericBeanDefinition handler = new GenericBeanDefinition();
		handler.setBeanClass(AnnotationHandler.class);
		// annotationTypes is given as class names, not Class objects.
		handler.getPropertyValues().add("annotationTypes", new String[] {After.class.getName(), Mark.class.getName()});
		context.registerBeanDefinition("handler", handler);
		GenericBeanDefinition sample = new GenericBeanDefinition();
		sample.setBeanClass(Sample.class);
		context.registerBeanDefinition("sample", sample);
		// A copy of sample's definition marked abstract, which Spring never instantiates.
		GenericBeanDefinition template = new GenericBeanDefinition(sample);
		template.setAbstract(true);
		context.registerBeanDefinition("template", template);
		context.refresh();
		AnnotationHandler scanner = context.getBean(AnnotationHandler.class);
		// init runs before close, and the lookups afterwards read only what the scan collected.
		scanner.init();
		context.close();

		assertEquals("sample", scanner.getAnnotationOfClass(After.class).iterator().next().getBeanName());
		assertEquals(Sample.class, scanner.getAnnotationOfClass(Condition.class).iterator().next().getClazz());
		assertEquals("field", scanner.getAnnotationOfField(Mark.class).iterator().next().getField().getName());
		assertEquals("after", scanner.getAnnotationOfMethod(After.class).iterator().next().getMethod().getName());
		Set<ParameterAnnotation> parameters = scanner.getAnnotationOfParameter(Mark.class);
		assertEquals(1, parameters.size());
		assertEquals(String.class, parameters.iterator().next().getParameterType());
	}
}
