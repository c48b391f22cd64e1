/*
 * Ties each creative kind to a fixed int code, Script 1, Video 2, OfferWall 3, read back with
 * getCode.
 */
package com.rentavik.lib.network.beans;

/**
 * Kinds of creative a response carries, by the code in its data (see Utils.getDataTypeByCode).
 */
public enum CreativeDataType {
    Script(1),
    Video(2),
    OfferWall(3);

    private final int mCode;

    CreativeDataType(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
