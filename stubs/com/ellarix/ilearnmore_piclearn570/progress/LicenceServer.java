/*
 * verify ignores its email, token and request id and returns REFUSED for every call.
 */
package com.ellarix.ilearnmore_piclearn570.progress;

/**
 * Stand-in for the licence server that UserAccount.requestUpgrade asks: it always refuses.
 */
final class LicenceServer {
    static final int REFUSED = 1;

    static int verify(String email, String token, String requestId) {
        return REFUSED;
    }
}
