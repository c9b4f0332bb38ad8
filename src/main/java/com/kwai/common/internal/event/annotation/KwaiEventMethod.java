/*
 * Marks the methods of an event interface that KwaiEventHandler delivers to registered handlers.
 */
package com.kwai.common.internal.event.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface KwaiEventMethod {
}
