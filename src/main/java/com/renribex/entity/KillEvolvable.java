/*
 * Declares a single no-argument callback, onKillCredit, for implementers to handle.
 */
package com.renribex.entity;

public interface KillEvolvable {
    void onKillCredit();
}
