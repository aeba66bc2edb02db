// Stand-in for the Facebook SDK's callback manager: there is no Facebook service here. It routes
// the result of each request code to what LoginManager or ShareDialog registered for it: a
// cancel, an "error" extra, or a success that the registrant reads from the result.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
    /** Reads a successful result into what the callback gets. */
    public interface Reader<T> {
        T read(Intent data);
    }
    private final Map<Integer, Registration<?>> registrations = new HashMap<>();
    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, Reader<T> reader) {
        registrations.put(requestCode, new Registration<>(callback, reader));
    }
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) return false;
        registration.deliver(resultCode, data);
        return true;
    }
    private static class Registration<T> {
        private final FacebookCallback<T> callback;
        private final Reader<T> reader;
        Registration(FacebookCallback<T> callback, Reader<T> reader) {
            this.callback = callback;
            this.reader = reader;
        }
        void deliver(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onSuccess(reader.read(data));
            }
        }
    }
}
