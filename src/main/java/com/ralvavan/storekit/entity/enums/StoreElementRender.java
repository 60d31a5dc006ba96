/*
 * Maps the integer render codes 0 to 4 to the five render styles and back: getTypeCode returns the
 * code a constant was built with, and valueOf(int) reverses it.
 */
package com.ralvavan.storekit.entity.enums;

public enum StoreElementRender
{
    UNKNOWN(0),
    BANNER(1),
    LIST(2),
    GRID(3),
    CARD(4);

    private final int _type;

    private StoreElementRender(int typeCode)
    {
        _type = typeCode;
    }

    public int getTypeCode()
    {
        return _type;
    }

    /**
     * Returns null, not UNKNOWN, for any code outside 0 to 4; for example valueOf(7) gives null,
     * so callers must check before using the result.
     */
    public static StoreElementRender valueOf(int typeCode)
    {
        StoreElementRender type;

		switch (typeCode) {

            case 0:
                type = UNKNOWN;
                break;
            case 1:
                type = BANNER;
                break;
            case 2:
                type = LIST;
                break;
            case 3:
                type = GRID;
                break;
            case 4:
                type = CARD;
                break;
            default:
                type = null;
                break;
        }

        return type;
    }
}
