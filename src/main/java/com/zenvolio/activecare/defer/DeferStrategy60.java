/*
 * Forwards each strategy call to the given policy: execute runs the algorithm as a non-reboot run,
 * executeReboot runs the reboot variant, and cleanup clears the policy's state.
 */
package com.zenvolio.activecare.defer;

public class DeferStrategy60 implements IDeferStrategy {
    /**
     * Holds the policy from the latest call; each method sets it before using it.
     */
    private IDeferPolicy mDeferPolicy = null;

    @Override
    public void execute( IDeferPolicy aPolicy ) {
        mDeferPolicy = aPolicy;
        mDeferPolicy.runAlogrithm( false );
    }

    @Override
    public void cleanup( IDeferPolicy aPolicy ) {
        mDeferPolicy = aPolicy;
        mDeferPolicy.cleanup();
    }

    @Override
    public void executeReboot( IDeferPolicy aPolicy ) {
        mDeferPolicy = aPolicy;
        mDeferPolicy.runAlogrithmReboot();
    }
}
