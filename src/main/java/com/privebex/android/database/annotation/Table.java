/*
 * Annotation for classes and interfaces, kept at runtime, whose one required string value
 * reflective code can read from the type.
 */
package com.privebex.android.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String value();
}
