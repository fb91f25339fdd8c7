// Stand-in for the Firebase core SDK's FirebaseApp, which no registry serves: only the key under
// which an app instance keeps its stored data.
package com.google.firebase;

public abstract class FirebaseApp {
    public abstract String getPersistenceKey();
}
