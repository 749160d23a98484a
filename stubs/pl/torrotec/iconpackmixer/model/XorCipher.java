/*
 * A null passed to decrypt comes back as null.
 */
package pl.torrotec.iconpackmixer.model;

/**
 * Stand-in: the real cipher hides a string of the app's own, which is not decoded here. This one
 * decodes nothing and hands back what it is given.
 */
public final class XorCipher {
    private XorCipher() {
    }

    public static String decrypt(String value) {
        return value;
    }
}
