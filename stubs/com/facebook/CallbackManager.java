// Stand-in for the Facebook SDK's CallbackManager (com.facebook:facebook-login), written from the
// app's callers: the activity forwards its results here. The LoginManager stand-in answers
// without an activity result, so no result is ever the manager's and none is taken.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
