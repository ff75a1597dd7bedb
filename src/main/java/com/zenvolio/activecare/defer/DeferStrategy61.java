/*
 * A strategy whose three methods ignore the policy and do nothing.
 */
package com.zenvolio.activecare.defer;

public class DeferStrategy61 implements IDeferStrategy {

  @Override
  public void execute(IDeferPolicy aPolicy) {
  }

  @Override
  public void cleanup(IDeferPolicy aPolicy) {
  }

  @Override
  public void executeReboot(IDeferPolicy mDeferPolicy) {
  }

}
