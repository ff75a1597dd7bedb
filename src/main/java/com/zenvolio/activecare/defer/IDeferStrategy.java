/*
 * Applies a policy for a normal run, a reboot run, or cleanup.
 */
package com.zenvolio.activecare.defer;

public interface IDeferStrategy {
  void execute(IDeferPolicy aPolicy);

  void cleanup(IDeferPolicy aPolicy);

  void executeReboot(IDeferPolicy aPolicy);
}
