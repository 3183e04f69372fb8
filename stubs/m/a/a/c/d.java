// Stand-in for the ad consent service (see a.java). d: the parameters of an update, built by d.a.
package m.a.a.c;

public class d {
    final m.a.a.c.a debugSettings;

    d(m.a.a.c.a debugSettings) {
        this.debugSettings = debugSettings;
    }

    public static class a {
        private m.a.a.c.a debugSettings = null;

        public a c(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public a b(m.a.a.c.a debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        public d a() {
            return new d(debugSettings);
        }
    }
}
