package com.ralvavan.utils.dao;

/**
 * A selection of stored objects, given as the SQL condition of a WHERE clause.
 */
public interface ObjectCriteria {

    String getStringConditions();
}
