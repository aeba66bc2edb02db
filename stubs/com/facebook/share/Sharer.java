// Stand-in for the Facebook SDK's sharer: there is no Facebook service here.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;
        public Result(String postId) {
            this.postId = postId;
        }
    }
}
