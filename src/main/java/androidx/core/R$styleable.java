/*
 * Fills six public integer id tables in the static initializer. Several tables share values, so
 * the same id can sit at different indexes in different tables.
 */
package androidx.core;

public final class R$styleable {
    public static int[] ColorStateListItem;
    public static int[] FontFamily;
    public static int[] FontFamilyFont;
    public static int[] FontFamilyProviderFallback;
    public static int[] GradientColor;
    public static int[] GradientColorItem;

    static {
        int[] attrs = new int[8];
        attrs[0] = 2130969121;
        attrs[1] = 2130969122;
        attrs[2] = 2130969123;
        attrs[3] = 2130969124;
        attrs[4] = 2130969125;
        attrs[5] = 2130969126;
        attrs[6] = 2130969127;
        attrs[7] = 2130969128;
        FontFamily = attrs;
        FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969119, 2130969129, 2130969130, 2130969131, 2130969890};
        // Its first two values equal FontFamily entries 6 and 7, and its last value equals
        // FontFamilyFont entry 7.
        FontFamilyProviderFallback = new int[]{2130969127, 2130969128, 2130969130};
        GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        // Both item tables start with the same id, 16843173, at index 0.
        ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968628, 2130969244};
        GradientColorItem = new int[]{16843173, 16844052};
    }
}
