// Replacement for AndroidEventBus's @Subscriber (org.simple.eventbus), which no registry serves.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-parameter method that receives the events posted under its tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /** The tag of an untagged post. */
    String DEFAULT_TAG = "default_tag";

    String tag() default DEFAULT_TAG;
}
