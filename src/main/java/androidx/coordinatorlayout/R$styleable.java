/*
 * Builds two public integer id tables, of two and seven entries, when the class initializes.
 */
package androidx.coordinatorlayout;

public final class R$styleable {
    public static int[] CoordinatorLayout;
    public static int[] CoordinatorLayout_Layout;

    static {
        int[] attrs = new int[2];
        attrs[0] = 2130969243;
        attrs[1] = 2130969680;
        CoordinatorLayout = attrs;
        // Entries ascend, so the smallest id sits at index 0.
        CoordinatorLayout_Layout = new int[]{16842931, 2130969255, 2130969256, 2130969257, 2130969306, 2130969316, 2130969317};
    }
}
