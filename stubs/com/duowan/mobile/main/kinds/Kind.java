// Stand-in for the feature-kinds library's Kind (not served): one feature of a kind, with its name.
package com.duowan.mobile.main.kinds;

public interface Kind {
    String getName();
}
