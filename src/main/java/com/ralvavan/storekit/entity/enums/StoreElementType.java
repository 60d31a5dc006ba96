/*
 * Maps the integer element-type codes 0 to 8 to the nine element kinds and back: getTypeCode
 * returns the code each constant was built with, and valueOf(int) looks a code up again by an
 * explicit switch, so a constant's code and its switch case must be kept in step when a kind is
 * added.
 */
package com.ralvavan.storekit.entity.enums;

public enum StoreElementType
{
    UNKNOWN(0),
    STORE_MODEL(1),
    CATEGORY(2),
    FEATURED_ITEM(3),
    VIEW(4),
    VIDEO(5),
    HTML_WEB(6),
    TITLE(7),
    ISSUE(8);


    private final int _type;

    private StoreElementType(int typeCode)
    {
        _type = typeCode;
    }

    public int getTypeCode()
    {
        return _type;
    }

    /**
     * Gives null, not UNKNOWN, for any code outside 0 to 8; for example valueOf(9) or valueOf(-1)
     * returns null. This int overload sits beside the enum's built-in valueOf(String).
     */
    public static StoreElementType valueOf(int typeCode)
    {
        StoreElementType type;
		switch (typeCode) {

            case 0:
                type = UNKNOWN;
                break;
            case 1:
                type = STORE_MODEL;
                break;
            case 2:
                type = CATEGORY;
                break;
            case 3:
                type = FEATURED_ITEM;
                break;
            case 4:
                type = VIEW;
                break;
            case 5:
                type = VIDEO;
                break;
            case 6:
                type = HTML_WEB;
                break;
            case 7:
                type = TITLE;
                break;
            case 8:
                type = ISSUE;
                break;
            default:
                type = null;
                break;
        }

        return type;
    }

}
