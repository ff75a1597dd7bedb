/*
 * Callback with a single method for turning off the Remind Me Later option.
 */
package com.zenvolio.activecare.defer;

public interface IButtonDisabler {

  public void disableRemindMeLater();

}
