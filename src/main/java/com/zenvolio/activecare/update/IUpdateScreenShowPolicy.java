/*
 * Callbacks for update-screen situations: phone call underway or finished, home screen, emergency
 * callback mode, neither home nor phone.
 */
package com.zenvolio.activecare.update;

public interface IUpdateScreenShowPolicy
{
    public abstract void handleIsActivePhoneCallUnderway();
    public abstract int  handleNoHomeNoPhone();
    public abstract void handleEmergencyCallMode();
    public abstract void handleIsHomeScreen() ;
    public abstract void handlePhoneCallFinished();
}
