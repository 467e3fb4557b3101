// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.db;

import java.util.LinkedHashMap;

/** One row's column values by column name, in column order. */
public class DbRecord extends LinkedHashMap<String, Object> {
}
