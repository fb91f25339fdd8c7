// Stand-in for the Firebase SDK's UserAgentPublisher, which no registry serves: the user-agent
// string its SDKs report.
package com.google.firebase.platforminfo;

public interface UserAgentPublisher {
    String getUserAgent();
}
