/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: only what the app uses.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Renames a field's column; defaultValue is stored when the field is null. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String column() default "";

	String defaultValue() default "";
}
