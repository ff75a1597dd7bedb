/*
 * Wraps one APPLICATION characteristic, copying its application id, name, proxy and NAP references
 * and address out of the parameter map so OmaCpDocument.getApns can route it to a NAP; each field
 * is null when its parameter is absent.
 */
package com.zenvolio.innodme.cp;

public class OmaCpApplication {
    private OmaCpCharacteristic mChr;

    public String id;
    public String name;
    public String toProxy;
    public String toNapId;
    public String addr;

    public OmaCpApplication(OmaCpCharacteristic chr) {
        this.id = chr.getParm(OmaCpDocument.PARM_APPID);
        this.name = chr.getParm(OmaCpDocument.PARM_NAME);
        this.toProxy = chr.getParm(OmaCpDocument.PARM_TO_PROXY);
        this.toNapId = chr.getParm(OmaCpDocument.PARM_TO_NAPID);
        this.addr = chr.getParm(OmaCpDocument.PARM_ADDR);

        mChr = chr;
    }

    public OmaCpCharacteristic getCharacteristic() {
        return mChr;
    }
}
