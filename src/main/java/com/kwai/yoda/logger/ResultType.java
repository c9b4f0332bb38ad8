/*
 * Outcome of a package update or page load, as the logs report it.
 */
package com.kwai.yoda.logger;

public enum ResultType {
    SUCCESS, NO_CHANGE, REMOVE, OTHER, PARAMETER_ERROR, UNZIP_ERROR, FETCH_URL_ERROR
}
