// Stand-in for the Firebase SDK's qualifier annotation for its background executor, which no
// registry serves.
package com.google.firebase.annotations.concurrent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Background {
}
