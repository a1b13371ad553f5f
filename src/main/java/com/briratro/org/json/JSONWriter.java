/*
 * Holds the Writer that receives the JSON text and the current writing mode; a new writer starts
 * in mode 'i'.
 */
package com.briratro.org.json;

import java.io.Writer;

/**
 * Base of JSONStringer: the writer that collects the text and the writing mode ('d' once the
 * text is done).
 */
public class JSONWriter {

	protected char mode;

	protected Writer writer;

	public JSONWriter(Writer w) {
		this.mode = 'i';
		this.writer = w;
	}
}
