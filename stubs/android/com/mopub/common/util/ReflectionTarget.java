// Stand-in for the MoPub SDK's annotation: marks methods that are reached by reflection.
package com.mopub.common.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ReflectionTarget {
}
