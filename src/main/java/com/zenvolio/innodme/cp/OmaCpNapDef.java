/*
 * Flattens one NAPDEF characteristic into plain fields: its own parameters give id, name, bearer,
 * address type and address, a VALIDITY child gives the country and network codes, and a
 * NAPAUTHINFO child gives the authentication settings. OmaCpDocument keys NAPs by id and uses
 * internetAccess and addrType to decide which ones become carrier rows.
 */
package com.zenvolio.innodme.cp;

public class OmaCpNapDef {
    private OmaCpCharacteristic mChr;

    public String id;
    public String name;
    public String bearer;
    public String addrType;
    public String address;
    public String mcc;
    public String mnc;
    public String authType;
    public String authName;
    public String authSecret;

    public boolean internetAccess;

    public OmaCpNapDef(OmaCpCharacteristic chr) {
        this.id = chr.getParm(OmaCpDocument.PARM_NAPID);
        this.name = chr.getParm(OmaCpDocument.PARM_NAME);
        this.bearer = chr.getParm(OmaCpDocument.PARM_BEARER);
        this.addrType = chr.getParm(OmaCpDocument.PARM_NAP_ADDRTYPE);
        this.address = chr.getParm(OmaCpDocument.PARM_NAP_ADDRESS);

        // Only the presence of an INTERNET parameter matters; its value is never read.
        if (chr.getParm(OmaCpDocument.PARM_INTERNET) != null) {
            this.internetAccess = true;
        }

        if (chr.getCharacteristics() != null) {
            // If several VALIDITY or NAPAUTHINFO children are present, the last one's values win,
            // including nulls for parameters it lacks.
            for (OmaCpCharacteristic elm : chr.getCharacteristics()) {
                if (OmaCpDocument.TYPE_VALIDITY.equals(elm.getType())) {
                    this.mcc = elm.getParm(OmaCpDocument.PARM_COUNTRY);
                    this.mnc = elm.getParm(OmaCpDocument.PARM_NETWORK);
                } else if (OmaCpDocument.TYPE_NAPAUTHINFO.equals(elm.getType())) {
                    this.authType = elm.getParm(OmaCpDocument.PARM_AUTHTYPE);
                    this.authName = elm.getParm(OmaCpDocument.PARM_AUTHNAME);
                    this.authSecret = elm.getParm(OmaCpDocument.PARM_AUTHSECRET);
                }
            }
        }

        mChr = chr;
    }

    public OmaCpCharacteristic getCharacteristic() {
        return mChr;
    }
}
