/*
 * Marker annotation with no members, kept only in source and dropped from compiled classes.
 */
package com.pridalio.android.gamebase.base.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface IAPStoreCode {
}
