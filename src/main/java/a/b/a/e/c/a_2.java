/*
 * Holds two byte arrays in final public fields, stored as given.
 */
package a.b.a.e.c;

public final class a_2 {

    public final byte[] a;
    public final byte[] b;

    public a_2(byte[] first, byte[] second) {
        this.a = first;
        this.b = second;
    }

}
