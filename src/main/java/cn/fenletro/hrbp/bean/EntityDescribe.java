package cn.fenletro.hrbp.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.FIELD})
public @interface EntityDescribe {

	/**
	 * 实体属性名称
	 * 
	 */
	String name() default "";

	/**
	 * 实体属性需否
	 * 
	 */
	boolean needOpt() default true;
}
