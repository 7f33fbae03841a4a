/*
 * Byte grid addressed by (x, y), with its width and height kept beside the array, plus a text dump
 * for inspection. Setters take an int, truncated to a byte, or a boolean written as 1 or 0.
 */
package a.b.a.e.c;

/**
 * <p>
 * 二维数字矩阵
 * </p>
 *
 */
public final class b {

    public final byte[][] a;
    public final int b;
    public final int c;

    public b(int width, int height) {
        // Rows come first, so every accessor indexes a[y][x].
        this.a = new byte[height][width];
        this.b = width;
        this.c = height;

    }
    public byte a(int x, int y) {
        return a[y][x];
    }
    public void a(int x, int y,int v) {
        // The cast keeps only the low 8 bits: 255 stores -1 and 256 stores 0.
        a[y][x] = (byte) v;
    }
    public void a(int x, int y,boolean v) {
        a[y][x] = (byte) (v ? 1 : 0);
    }
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(b * 2 * c + 2);
        for (int i = 0; i < c; i++) {
            for (int j = 0; j < b; j++) {
                // 0 and 1 print as digits; -1 and every other value print as two spaces, so
                // columns stay aligned.
                switch (a[i][j]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    case -1:
                        result.append("  ");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }

}
