/*
 * Groups resource attribute ids into constant int arrays, one array per attribute set, each listed
 * in a fixed order.
 */
package app;

public final class StyleableIds {
    public final static int[] mainAttrs = {
        0x7f040166,
        0x7f040167,
        0x7f04016b,
        0x7f04016e
    };
    public final static int[] themeAttrs = {
        0x10100c4,
        0x7f04003a,
        0x7f0403a4
    };
    public final static int[] singleAttr = {
        0x7f040474
    };
    public final static int[] pairAttrs = {
        0x7f040472,
        0x7f040473
    };
}
