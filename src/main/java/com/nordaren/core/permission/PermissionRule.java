/*
 * Chains rules so that a request is tested by each rule in turn.
 */
package com.nordaren.core.permission;

public abstract class PermissionRule {
    private PermissionRule next = null;

    /**
     * Returns the new rule, so calls link as a.setNext(b).setNext(c).
     */
    public PermissionRule setNext(PermissionRule next) {
        this.next = next;
        return this.next;
    }

    /**
     * The first refusal returns false and skips the rest of the chain.
     */
    public boolean check(PermissionRequest request) {
        if (!isAllowed(request)) {
            return false;
        }

        if (null != next) {
            return next.check(request);
        } else {
            return true;
        }
    }

    protected abstract boolean isAllowed(PermissionRequest request);
}
