// Stand-in for the Crashlytics SDK's static device data handed to a native session, which no
// registry serves. No member of it is called by the project's code.
package reportmodel;

public final class DeviceInfo {
}
