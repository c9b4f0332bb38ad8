/*
 * Which business a statistics event belongs to, so it reaches that business's log.
 */
package com.kwai.common.internal.report.model;

public enum StaticsRelation {
    RELATION_LOGIN,
    RELATION_PAY
}
