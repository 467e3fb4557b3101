// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Query {
	String key();
	String sql();
}
