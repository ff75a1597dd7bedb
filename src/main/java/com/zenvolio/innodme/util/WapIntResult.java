/*
 * Pairs a value decoded by the WSP integer readers with the number of packet bytes it took, so
 * callers can advance offsets.
 */
package com.zenvolio.innodme.util;

class WapIntResult
{
    long value = -1;
    int  octetCount = -1;
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("value = ").append(value).append("; ");
        sb.append("octetCount = ").append(octetCount);
        
        return sb.toString();
    }
}
