// Stand-in for the AB-test SDK's entry point (not served): one client per process.
package com.yy.abtest;

import com.yy.abtest.core.ABTestClient;

public final class ABTest {
    private static final ABTestClient CLIENT = new ABTestClient();

    public static ABTestClient getClient() {
        return CLIENT;
    }
}
