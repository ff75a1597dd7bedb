/*
 * Serializable holder for CIC alarm scheduling: when the alarm was scheduled, when the next CIC
 * and policy alarms should go off, a random check-in time, and the check-in and policy intervals.
 * Each of the six is set by the only constructor and read through plain getters.
 */
package com.zenvolio.activecare.cic;

import java.io.Serializable;

public class AlarmInfo implements Serializable
{
    private static final transient String LOG_TAG = "AlarmInfo";
    /**
     * Derived from String.hashCode, which the Java language specifies, so the UID is stable across
     * JVMs; changing this string changes the UID and makes older serialized instances fail to
     * deserialize.
     */
    public static final transient long serialVersionUID = "*$0com.zenvolio.activecare.cic.AlarmInfo0$*"
            .hashCode();

    /**
     * Field initializers run before the constructor body, so the -1 defaults are always
     * overwritten by the constructor; being transient, this value is not restored on
     * deserialization.
     */
    private transient long UNKNOWN = -1;
    private long whenAlarmWasScheduled = UNKNOWN;//When was the alarm scheduled by CIC
    private long whenCICAlarmShouldGoOff = UNKNOWN;//When next Cic should go off
    private long whenPolicyAlarmShouldGoOff = UNKNOWN;//When next policy alarm should go off
    private long randomTime = UNKNOWN;//Random time of the checkin
    private long checkInFrequencyInterval = UNKNOWN;//Checkin interval
    private long policyFrequencyInterval = UNKNOWN;//Policy interval

    public AlarmInfo(long whenAlarmWasScheduled, long whenCICAlarmShouldGoOff, long whenPolicyAlarmShouldGoOff, long randomTime,
                    long checkInFrequencyInterval, long policyFrequencyInterval)
    {
        this.whenAlarmWasScheduled = whenAlarmWasScheduled;
        this.whenCICAlarmShouldGoOff = whenCICAlarmShouldGoOff;
        this.whenPolicyAlarmShouldGoOff = whenPolicyAlarmShouldGoOff;
        this.randomTime = randomTime;
        this.checkInFrequencyInterval = checkInFrequencyInterval;
        this.policyFrequencyInterval = policyFrequencyInterval;
    }

    public long getTimeWhenAlarmWasScheduled()
    {
        return whenAlarmWasScheduled;
    }

    public long getTimewhenCICAlarmShouldGoOff()
    {
        return whenCICAlarmShouldGoOff;
    }

    public long getTimewhenPolicyAlarmShouldGoOff()
    {
        return whenPolicyAlarmShouldGoOff;
    }

    public long getCheckInFrequencyInterval()
    {
        return checkInFrequencyInterval;
    }

    public long getPolicyInFrequencyInterval()
    {
        return policyFrequencyInterval;
    }
    

    public long getRandomTime()
    {
        return randomTime;
    }

    public void setTimeWhenAlarmWasScheduled(long whenAlarmWasScheduled)
    {
        this.whenAlarmWasScheduled = whenAlarmWasScheduled;
    }

    public void setTimewhenCICAlarmShouldGoOff(long whenCICAlarmShouldGoOff)
    {
        this.whenCICAlarmShouldGoOff = whenCICAlarmShouldGoOff;
    }

    public void setTimewhenPolicyAlarmShouldGoOff(long whenPolicyAlarmShouldGoOff)
    {
        this.whenPolicyAlarmShouldGoOff = whenPolicyAlarmShouldGoOff;
    }
    
    public void setRandomTime(long randomTime)
    {
        this.randomTime = randomTime;
    }

    public void setCheckInFrequencyInterval(long checkInFrequencyInterval)
    {
        this.checkInFrequencyInterval = checkInFrequencyInterval;
    }

    @Override
    public String toString()
    {
        // Prints only four of the six values; each long is boxed and %s prints it in decimal, with
        // -1 for anything left unknown.
        return String.format("Persistent info for CIC alarm :\n TIME WHEN ALARM " +
                                "WAS SCEDULED : %s\nTIME WHEN CIC ALARM SHOULD GO " +
                                "OFF : %s\nTIME WHEN POLICY ALARM SHOULD GO OFF : %s\nRANDOM TIME : %s\n", 
                                    whenAlarmWasScheduled, whenCICAlarmShouldGoOff, whenPolicyAlarmShouldGoOff, randomTime);
    }
}
