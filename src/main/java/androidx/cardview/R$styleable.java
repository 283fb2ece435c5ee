/*
 * Holds one public table of thirteen integer ids, filled when the class initializes.
 */
package androidx.cardview;

public final class R$styleable {
    public static int[] CardView;

    static {
        // Entries run in ascending order, and each keeps a fixed slot that is read by index.
        int[] attrs = new int[13];
        attrs[0] = 16843071;
        attrs[1] = 16843072;
        attrs[2] = 2130968739;
        attrs[3] = 2130968740;
        attrs[4] = 2130968741;
        attrs[5] = 2130968743;
        attrs[6] = 2130968744;
        attrs[7] = 2130968745;
        attrs[8] = 2130968909;
        attrs[9] = 2130968910;
        attrs[10] = 2130968912;
        attrs[11] = 2130968913;
        attrs[12] = 2130968915;
        CardView = attrs;
    }
}
