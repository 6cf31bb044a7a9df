/*
 * HTTP verbs for ApiCall; GET goes in the query string, and the others go in the body.
 */
package com.qualeza.sindex.net;

public enum RequestMethod {
    POST, GET, PUT, DELETE;
}
