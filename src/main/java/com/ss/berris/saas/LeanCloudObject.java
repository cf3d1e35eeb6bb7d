package com.ss.berris.saas;

/**
 * A LeanCloud record, under the name the older screens use: an {@link LCObject} whose server class
 * is set through the name property.
 */
public class LeanCloudObject extends LCObject {

    public LeanCloudObject() {
        super();
    }
}
