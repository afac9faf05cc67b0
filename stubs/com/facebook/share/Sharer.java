// Stand-in for Facebook's share SDK, a sign-in social service that is not rebuilt here.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
