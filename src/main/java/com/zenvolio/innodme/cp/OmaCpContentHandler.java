/*
 * Turns SAX element events into a forest of OmaCpCharacteristic trees. A stack holds the
 * characteristics currently open: startElement attaches a new characteristic to the top of the
 * stack, or to the top-level list when the stack is empty, then pushes it, and endElement pops it.
 * A parm element adds a name and value to whichever characteristic is on top. After parsing,
 * getCharacteristics returns the top-level list and rejects input whose characteristic elements
 * were not all closed.
 */
package com.zenvolio.innodme.cp;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class OmaCpContentHandler extends DefaultHandler {
    private static final String TAG_CHARACTERISTIC = "characteristic";
    private static final String TAG_PARM = "parm";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_VALUE = "value";

    /**
     * Top-level characteristics in document order; nested ones are reached only through their
     * parents.
     */
    private ArrayList<OmaCpCharacteristic> mElems;
    private Stack<OmaCpCharacteristic> mTags;

    public OmaCpContentHandler() {
        mTags = new Stack<OmaCpCharacteristic>();
        mElems = new ArrayList<OmaCpCharacteristic>();
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        // Matching is on the local name, so a parm end tag leaves the stack alone.
        if (TAG_CHARACTERISTIC.equals(localName)) {
            if (!mTags.empty()) {
                mTags.pop();
            }
        }
    }

    public Collection<OmaCpCharacteristic> getCharacteristics() throws ParseException {
        if (!mTags.empty()) {
            throw new ParseException("Incomplete OMA CP message", -1);
        } else {
            // Input with no characteristic at all yields null rather than an empty collection.
            return mElems.isEmpty() ? null : mElems;
        }
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attrs) {
        if (TAG_CHARACTERISTIC.equals(localName)) {
            String type = null;
            // find attribute
            for (int i = 0; i < attrs.getLength(); i++) {
                String attr = attrs.getLocalName(i);
                if (ATTR_TYPE.equals(attr)) {
                    type = attrs.getValue(i);
                    break;
                } else {
                    continue;
                }
            }

            OmaCpCharacteristic chr = new OmaCpCharacteristic(type);

            // add to list
            if (mTags.empty()) {
                mElems.add(chr);
            } else {
                OmaCpCharacteristic parent = mTags.peek();
                parent.addCharacteristic(chr);
            }

            mTags.push(chr);
        } else if (TAG_PARM.equals(localName)) {
            // A parm outside any characteristic has nowhere to go and is ignored.
            if (mTags.empty()) return;

            String parmName = null;
            String parmValue = null;
            for (int i = 0; i < attrs.getLength(); i++) {
                String attr = attrs.getLocalName(i);
                if (ATTR_NAME.equals(attr)) {
                    parmName = attrs.getValue(i);
                } else if (ATTR_VALUE.equals(attr)) {
                    parmValue = attrs.getValue(i);
                }
            }

            OmaCpCharacteristic current = mTags.peek();
            // A parm missing either attribute is dropped.
            if (parmName != null && parmValue != null) {
                current.addParm(parmName, parmValue);
            }
        }
    }
}
