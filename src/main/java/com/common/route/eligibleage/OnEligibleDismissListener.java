/*
 * Declares no methods; it only marks a listener by its type.
 */
package com.common.route.eligibleage;

public interface OnEligibleDismissListener {
}
