/*
 * Stand-in for the installment-pay SDK's note on a JS API method: its sample parameters.
 */
package com.ixlelor.web.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsApiDoc {
    String value();
}
