package com.ralvavan.dp.reader.model.locations;

/**
 * A place in a document the reader can go to.
 */
public abstract class ReaderLocation {
}
