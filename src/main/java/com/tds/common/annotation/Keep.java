package com.tds.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks what shrinkers must keep, such as a class that native code calls back.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Keep {
}
