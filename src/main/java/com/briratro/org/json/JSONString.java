/*
 * Contract for objects that produce their own JSON text through toJSONString.
 */
package com.briratro.org.json;

public interface JSONString {
    public String toJSONString();
}
