package j$.util;

/**
 * Stand-in for the desugared library's j$.util.Objects, which no jar holds (desugaring renames
 * java.util.Objects at dex time): the members the app calls, handing on to java.util.Objects.
 */
public final class Objects {

    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static <T> T requireNonNull(T obj) {
        return java.util.Objects.requireNonNull(obj);
    }
}
