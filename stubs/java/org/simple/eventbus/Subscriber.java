/*
 * Stand-in for the Subscriber annotation of AndroidEventBus (org.simple.eventbus), a library no
 * registry here serves. Only the members the app uses are kept: the tag.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-parameter method of a registered object as a receiver of the events posted under
 * its tag whose type fits the parameter. Delivery is on the main thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {

	/**
	 * The tag the method listens to; EventBus.post(event, tag) reaches it.
	 */
	String tag() default EventBus.DEFAULT_TAG;
}
