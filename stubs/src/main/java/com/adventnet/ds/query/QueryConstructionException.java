package com.adventnet.ds.query;

/**
 * Stand-in for the platform's error for a query that cannot be built.
 */
public class QueryConstructionException extends Exception {
    public QueryConstructionException(String message) {
        super(message);
    }
}
