/*
 * Flattens one PXLOGICAL characteristic into its id, name and TO-NAPID, plus the address and port
 * of a physical proxy, which getApns writes as the proxy or MMS proxy of a carrier row.
 */
package com.zenvolio.innodme.cp;

public class OmaCpProxy {
    private OmaCpCharacteristic mChr;

    public String id;
    public String name;
    public String toNapId;
    public String pxAddr;
    public String pxPort;

    public OmaCpProxy(OmaCpCharacteristic chr) {
        this.id = chr.getParm(OmaCpDocument.PARM_PROXY_ID);
        this.name = chr.getParm(OmaCpDocument.PARM_NAME);
        this.toNapId = chr.getParm(OmaCpDocument.PARM_TO_NAPID);

        if (chr.getCharacteristics() != null) {
            for (OmaCpCharacteristic elm : chr.getCharacteristics()) {
                // Only the first PXPHYSICAL child is read; the break skips any later ones.
                if (OmaCpDocument.TYPE_PXPHYSICAL.equals(elm.getType())) {
                    this.pxAddr = elm.getParm(OmaCpDocument.PARM_PXADDR);

                    if (elm.getCharacteristics() != null) {
                        for (OmaCpCharacteristic sub : elm.getCharacteristics()) {
                            // Within that child, the last PORT child's PORTNBR wins.
                            if (OmaCpDocument.TYPE_PORT.equals(sub.getType())) {
                                this.pxPort = sub.getParm(OmaCpDocument.PARM_PORTNBR);
                            }
                        }
                    }
                    break;
                }
            }
        }

        mChr = chr;
    }

    public OmaCpCharacteristic getCharacteristic() {
        return mChr;
    }
}
