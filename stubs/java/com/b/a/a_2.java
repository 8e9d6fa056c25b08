// Stand-in for the rating-dialog library: what the "Never" answer calls.
package com.b.a;

public interface a_2 {
    void a();
}
