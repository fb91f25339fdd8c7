// Stand-in for the Play services measurement SDK's event listener type, which no registry serves.
// No member of it is called by the project's code.
package com.google.android.gms.measurement.internal;

public interface T3_2 {
}
