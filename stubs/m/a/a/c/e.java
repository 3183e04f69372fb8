// Stand-in for the ad consent service (see a.java). e: an error of a form or an update.
package m.a.a.c;

public class e {
    private final String message;

    public e(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
